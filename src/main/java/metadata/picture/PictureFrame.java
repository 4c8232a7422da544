/*
 * Holds a picture record: a type code, MIME type, description, pixel size, color depth, color
 * count and raw bytes. It is built either by fromReader, which pulls the fields from a ParsableByteArray reader
 * in a fixed order, or from a Parcel; writeToParcel emits the fields in the order the Parcel
 * constructor reads them. Equality and hashing cover every field, comparing the bytes by content.
 */
package metadata.picture;

import parcel.ParcelCreator;

import java.nio.charset.StandardCharsets;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import androidx.media3.common.util.ParsableByteArray;

public final class PictureFrame implements Metadata.Entry, Parcelable {

    public final int pictureType;
    public final String mimeType;
    public final String description;
    public final int width;
    public final int height;
    public final int colorDepth;
    public final int colorCount;
    public final byte[] pictureData;

    public PictureFrame(
            int pictureType,
            String mimeType,
            String description,
            int width,
            int height,
            int colorDepth,
            int colorCount,
            byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * misaligns every later field.
     */
    public PictureFrame(Parcel in) {
        this.pictureType = in.readInt();
        this.mimeType = in.readString();
        this.description = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.colorDepth = in.readInt();
        this.colorCount = in.readInt();
        this.pictureData = in.createByteArray();
    }

    /**
     * Reads the type, then a length-prefixed MIME string decoded with StandardCharsets.US_ASCII and passed through
     * MimeTypes.normalizeMimeType, then a length-prefixed description decoded with StandardCharsets.UTF_8, then width, height, color
     * depth and color count, and finally a byte count followed by that many bytes. Every length
     * comes from the stream itself, so a wrong value shifts all later fields.
     */
    public static PictureFrame fromReader(ParsableByteArray reader) {
        int pictureType = reader.readInt();
        String mimeType =
                MimeTypes.normalizeMimeType(reader.readString(reader.readInt(), StandardCharsets.US_ASCII));
        String description = reader.readString(reader.readInt(), StandardCharsets.UTF_8);
        int width = reader.readInt();
        int height = reader.readInt();
        int colorDepth = reader.readInt();
        int colorCount = reader.readInt();
        int pictureDataLength = reader.readInt();
        byte[] pictureData = readPictureData(reader, pictureDataLength);
        return new PictureFrame(
                pictureType, mimeType, description, width, height, colorDepth, colorCount, pictureData);
    }

    private static byte[] readPictureData(ParsableByteArray reader, int length) {
        // A negative length can't be a byte count, so it fails here before any buffer is sized
        // from it.
        if (length < 0) {
            throw new IllegalArgumentException("Invalid picture data length: " + length);
        }
        // Reads in pieces of at most 8192 bytes and sizes the buffer the same way, so a large
        // declared length isn't allocated all at once. For 20000 bytes the loop copies 8192, 8192,
        // then 3616; for 0 the chunk is empty, the loop is skipped and an empty array is returned.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            reader.readBytes(chunk, 0, count);
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    // Hands the picture bytes and type to the given builder.
    @Override
    public void populateMediaMetadata(MediaMetadata.Builder builder) {
        builder.maybeSetArtworkData(pictureData, pictureType);
    }

    /**
     * This frame supplies no value for getWrappedMetadataBytes or getWrappedMetadataFormat, so callers of either get null.
     */
    @Nullable 
    @Override
    public byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Nullable 
    @Override
    public Format getWrappedMetadataFormat() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PictureFrame other = (PictureFrame) obj;

        if (pictureType != other.pictureType) {
            return false;
        }
        if (!mimeType.equals(other.mimeType)) {
            return false;
        }
        if (!description.equals(other.description)) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        if (height != other.height) {
            return false;
        }
        if (colorDepth != other.colorDepth) {
            return false;
        }
        if (colorCount != other.colorCount) {
            return false;
        }
        // Compares byte contents, not array identity, so two frames read from the same data are
        // equal.
        return Arrays.equals(pictureData, other.pictureData);
    }

    @Override
    public int hashCode() {
        // Folds every field into the result with the 17 and 31 multipliers, hashing the bytes by
        // content so it agrees with equals.
        int result = 17;
        result = 31 * result + pictureType;
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + colorDepth;
        result = 31 * result + colorCount;
        result = 31 * result + Arrays.hashCode(pictureData);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the MIME type and description; the bytes are left out.
        return "Picture: mimeType=" + mimeType + ", description=" + description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pictureType);
        dest.writeString(mimeType);
        dest.writeString(description);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(colorDepth);
        dest.writeInt(colorCount);
        dest.writeByteArray(pictureData);
    }

    public static final Parcelable.Creator<PictureFrame> CREATOR =
            new ParcelCreator(4);
}
