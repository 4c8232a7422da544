package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ait.AitEntry;
import metadata.picture.PictureFrame;

/** The CREATOR of AitEntry (kind 2) and of PictureFrame (kind 4), reading what writeToParcel wrote. */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        if (kind == 2) {
            // The URL comes first, then the control code.
            String url = in.readString();
            return new AitEntry(url, in.readInt());
        }
        return new PictureFrame(in);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 2 ? new AitEntry[size] : new PictureFrame[size];
    }
}
