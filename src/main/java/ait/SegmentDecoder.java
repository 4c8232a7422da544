/*
 * Decodes one buffer of binary metadata into a Metadata, with the format chosen by the mode
 * given at construction. Mode 0 walks a bit-packed section whose first byte is 116 and joins each
 * entry's URL base and extension into an AitEntry. Any other mode reads two strings, two longs and
 * the remaining bytes into one event entry. Every length field becomes an absolute end position,
 * and the reader jumps to that end after each descriptor and entry.
 */
package ait;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public final class SegmentDecoder extends SimpleMetadataDecoder {
    /**
     * 0 selects section parsing; every other value selects event reading.
     */
    public final int mode;

    public SegmentDecoder(int mode) {
        this.mode = mode;
    }

    public static EventMessage readEventEntry(ParsableByteArray byteArrayReader) {
        String scheme = byteArrayReader.readNullTerminatedString();
        scheme.getClass();
        String value = byteArrayReader.readNullTerminatedString();
        value.getClass();
        long duration = byteArrayReader.readLong();
        long id = byteArrayReader.readLong();
        // Everything after the two longs, up to the reader's limit, becomes the message data; the
        // getClass checks above throw if either string came back null.
        byte[] messageData = Arrays.copyOfRange(byteArrayReader.getData(), byteArrayReader.getPosition(), byteArrayReader.limit());
        return new EventMessage(scheme, value, duration, id, messageData);
    }

    @Override // SimpleMetadataDecoder
    protected final Metadata decode(MetadataInputBuffer buffer, ByteBuffer byteBuffer) {
        switch (this.mode) {
            case 0:
                if (byteBuffer.get() == 116) {
                    byte[] array = byteBuffer.array();
                    int limit = byteBuffer.limit();
                    ParsableBitArray reader = new ParsableBitArray(array, limit);
                    reader.skipBits(12);
                    int sectionLength = reader.readBits(12);
                    // The 12 skipped and 12 read bits span three bytes, and 4 trailing bytes are
                    // taken off the length. For example, length 50 read with the reader at byte 3
                    // gives an end of 49, so those last bytes are never parsed as entries.
                    int sectionEnd = reader.getBytePosition() + sectionLength + (-4);
                    reader.skipBits(44);
                    int descriptorsLength = reader.readBits(12);
                    reader.skipBytes(descriptorsLength);
                    reader.skipBits(16);
                    ArrayList<Metadata.Entry> entries = new ArrayList<>();
                    while (reader.getBytePosition() < sectionEnd) {
                        reader.skipBits(48);
                        int controlCode = reader.readBits(8);
                        reader.skipBits(4);
                        int loopLength = reader.readBits(12);
                        // Each entry header is 9 bytes (48+8+4+12 bits), and its descriptor loop
                        // ends loopLength bytes after that header.
                        int loopEnd = reader.getBytePosition() + loopLength;
                        String urlBase = null;
                        String urlExtension = null;
                        while (reader.getBytePosition() < loopEnd) {
                            int descriptorTag = reader.readBits(8);
                            int descriptorLength = reader.readBits(8);
                            int descriptorEnd = reader.getBytePosition() + descriptorLength;
                            // tag 2 holds the URL base strings, tag 21 the URL extension
                            if (descriptorTag == 2) {
                                int protocolId = reader.readBits(16);
                                reader.skipBits(8);
                                if (protocolId == 3) {
                                    while (reader.getBytePosition() < descriptorEnd) {
                                        int urlLength = reader.readBits(8);
                                        Charset charset = StandardCharsets.US_ASCII;
                                        byte[] urlBytes = new byte[urlLength];
                                        reader.readBytes(urlBytes, 0, urlLength);
                                        // Only the last URL in a descriptor survives, and the
                                        // length-prefixed fields after each URL are skipped
                                        // without being read.
                                        urlBase = new String(urlBytes, charset);
                                        int skipCount = reader.readBits(8);
                                        for (int index = 0; index < skipCount; index++) {
                                            reader.skipBytes(reader.readBits(8));
                                        }
                                    }
                                }
                            } else if (descriptorTag == 21) {
                                Charset charset = StandardCharsets.US_ASCII;
                                byte[] extensionBytes = new byte[descriptorLength];
                                reader.readBytes(extensionBytes, 0, descriptorLength);
                                urlExtension = new String(extensionBytes, charset);
                            }
                            // Jumping to the computed end, rather than relying on how much was
                            // read, keeps an unknown tag or a partly read descriptor from
                            // misaligning the next one.
                            reader.setPosition(descriptorEnd * 8);
                        }
                        reader.setPosition(loopEnd * 8);
                        // An entry is kept only if both parts were found inside its own loop,
                        // because both are reset to null for every entry.
                        if (urlBase != null && urlExtension != null) {
                            entries.add(new AitEntry(urlBase.concat(urlExtension), controlCode));
                        }
                    }
                    // Null is returned when the first byte is not 116 or when no entry had both
                    // URL parts.
                    if (!entries.isEmpty()) {
                        return new Metadata(entries);
                    }
                }
                return null;
            default:
                return new Metadata(new Metadata.Entry[]{readEventEntry(new ParsableByteArray(byteBuffer.array(), byteBuffer.limit()))});
        }
    }
}
