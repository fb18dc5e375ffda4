/*
 * Holds one parsed type-length-value entry: its one-byte type, the stated value length and the
 * copied value bytes.
 */
package mcumgr.image;

public final class ImageTlvEntry {

    public final byte type;
    public final short length;
    public final byte[] value;

    public ImageTlvEntry(final byte type, final short length, final byte[] value) {
        this.type = type;
        this.length = length;
        this.value = value;
    }
}
