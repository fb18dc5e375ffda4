// Stand-in for mcumgr's McuMgrImage as the app's copy of it kept it: header and hash from the served
// io.runtime.mcumgr.image.McuMgrImage, both TLV areas read with the app's velmerix.image.ImageTlvInfo.
package internal;

import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.image.McuMgrImage;
import io.runtime.mcumgr.image.McuMgrImageHeader;

import velmerix.image.ImageTlvInfo;

public final class SignedImage {
    public final McuMgrImageHeader header;
    public final ImageTlvInfo protectedTlvs;
    public final ImageTlvInfo tlvs;
    public final byte[] hash;

    public SignedImage(McuMgrImageHeader header, ImageTlvInfo protectedTlvs, ImageTlvInfo tlvs, byte[] hash) {
        this.header = header;
        this.protectedTlvs = protectedTlvs;
        this.tlvs = tlvs;
        this.hash = hash;
    }

    public static SignedImage parse(byte[] data) throws McuMgrException {
        McuMgrImage image = McuMgrImage.fromBytes(data);
        McuMgrImageHeader header = image.getHeader();
        int offset = header.getHdrSize() + header.getImgSize();
        ImageTlvInfo protectedTlvs = image.getProtectedTlv() == null ? null
                : ImageTlvInfo.parse(offset, header.isLegacy(), data);
        ImageTlvInfo tlvs = ImageTlvInfo.parse(protectedTlvs == null ? offset : offset + protectedTlvs.size,
                header.isLegacy(), data);
        return new SignedImage(header, protectedTlvs, tlvs, image.getHash());
    }
}
