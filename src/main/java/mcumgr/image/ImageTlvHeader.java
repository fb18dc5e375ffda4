/*
 * Mutable holder for a TLV area's magic number and declared byte size.
 */
package mcumgr.image;

public final class ImageTlvHeader {

    public short magic;
    public short tlvSize;
}
