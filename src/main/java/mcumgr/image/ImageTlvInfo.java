/*
 * Parses a run of type-length-value entries from a byte array, either after a 4-byte little-endian
 * header (magic, then size) or, as a trailer, up to the array's end. The static parse method reads
 * the header if there is one, then walks entries made of a 4-byte prefix (type byte, a skipped
 * byte, little-endian 2-byte length) followed by the value. It copies each value and passes the
 * list to one of two constructors, which record the form that was read.
 */
package mcumgr.image;

import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.util.ByteUtil;
import io.runtime.mcumgr.util.Endian;

import java.util.ArrayList;
import java.util.Arrays;

public final class ImageTlvInfo {
    // True if this was parsed as a trailer, without a header.
    public final boolean isTrailer;
    // Header for the image. Null if this is a trailer.
    public final ImageTlvHeader header;

    // The Type-Length-Value entries that were parsed.
    public final ArrayList<ImageTlvEntry> tlvs;
    // TLV size from the header; for a trailer, where parsing stopped relative to the data length.
    public final int size;

    public ImageTlvInfo(final ImageTlvHeader header, final ArrayList<ImageTlvEntry> tlvs) {
        isTrailer = false;
        this.header = header;
        this.tlvs = tlvs;
        // tlvSize is a short, so a declared size above 32767 shows up here as negative.
        this.size = header.tlvSize;
    }

    public ImageTlvInfo(final ArrayList<ImageTlvEntry> tlvs, final int len) {
        isTrailer = true;
        this.header = null;
        this.tlvs = tlvs;
        this.size = len;
    }

    public static ImageTlvInfo parse(int index, final boolean isTrailer, final byte[] data) throws McuMgrException {
        ArrayList<ImageTlvEntry> tlvs = new ArrayList<>();
        int end;
        ImageTlvHeader header;
        if (isTrailer) {
            end = data.length;
            header = null;
        } else {
            // The 4-byte header must fit between index and the end of the array.
            if (data.length - index < 4) {
                throw new McuMgrException("The byte array is too short to be a McuMgrImageTlvInfo: length= " + data.length + ", offset= " + index + ", min size= " + 4);
            }
            header = new ImageTlvHeader();
            header.magic = (short) ByteUtil.byteArrayToUnsignedInt(data, index, Endian.LITTLE, 2);
            header.tlvSize = (short) ByteUtil.byteArrayToUnsignedInt(data, index + 2, Endian.LITTLE, 2);
            // Only these two magic values are accepted.
            if (header.magic != 26887 && header.magic != 26888) {
                throw new McuMgrException("Wrong magic number, magic=" + header.magic);
            }
            index += 4;
            // With a negative size, end falls before index and no entries are parsed.
            end = index + header.tlvSize;
        }
        // Parsing stops once 4 or fewer bytes remain before end; for example, with end 10 and
        // index 6, the loop exits.
        while (index + 4 < end) {
            if (index + 4 > data.length) {
                throw new McuMgrException("The byte array is too short to be a McuMgrImageTlvTrailerEntry");
            }
            final byte type = data[index];
            final short valueLength = (short) ByteUtil.byteArrayToUnsignedInt(data, index + 2, Endian.LITTLE, 2);
            // The cast makes lengths above 32767 negative, so they are rejected; the value must
            // also fit in the array.
            if (valueLength < 0 || valueLength > data.length - (index + 4)) {
                throw new McuMgrException("Invalid McuMgrImageTlvTrailerEntry value length: length= " + valueLength + ", offset= " + index + ", data length= " + data.length);
            }
            final byte[] value = Arrays.copyOfRange(data, index + 4, index + 4 + valueLength);
            tlvs.add(new ImageTlvEntry(type, valueLength, value));
            index += 4 + valueLength;
        }
        // For a trailer, the size is 0 when the entries fill the array exactly and negative
        // otherwise; for example, length 10 with one 2-byte value gives 6 - 10 = -4.
        return isTrailer ? new ImageTlvInfo(tlvs, index - end) : new ImageTlvInfo(header, tlvs);
    }
}
