/*
 * An immutable metadata item that pairs a URL with an integer control code. SegmentDecoder builds
 * one for each entry whose URL base and extension were both found, and the item can be passed
 * along as a Parcelable.
 */
package ait;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;

import parcel.ParcelCreator;

public final class AitEntry implements Metadata.Entry, Parcelable {
    public static final Parcelable.Creator<AitEntry> CREATOR = new ParcelCreator(2);
    public final int controlCode;
    public final String url;

    public AitEntry(String url, int controlCode) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override // Metadata.Entry
    public final void populateMediaMetadata(MediaMetadata.Builder metadataWriter) {
    }

    @Override // Metadata.Entry
    public final byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override // Metadata.Entry
    public final Format getWrappedMetadataFormat() {
        return null;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Ait(controlCode=").append(this.controlCode).append(",url=").append(this.url).append(")").toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The URL is written before the control code, so anything that reads this parcel back must
        // take the string first and the int second.
        parcel.writeString(this.url);
        parcel.writeInt(this.controlCode);
    }
}
