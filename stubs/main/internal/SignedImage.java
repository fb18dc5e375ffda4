// Stand-in for mcumgr's McuMgrImage as the app's copy of it kept it (a newer mcumgr than the served
// 2.0.0, whose McuMgrImage finds only a SHA-256 hash): header from the served McuMgrImageHeader, both
// TLV areas read with the app's mcumgr.image.ImageTlvInfo, hash = the unprotected area's SHA-256,
// SHA-384 or SHA-512 entry (null when there is none).
package internal;

import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.image.McuMgrImageHeader;

import mcumgr.image.ImageTlvEntry;
import mcumgr.image.ImageTlvInfo;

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
        McuMgrImageHeader header = McuMgrImageHeader.fromBytes(data);
        int offset = header.getHdrSize() + header.getImgSize();
        ImageTlvInfo tlvs = ImageTlvInfo.parse(offset, header.isLegacy(), data);
        ImageTlvInfo protectedTlvs = null;
        // Magic 0x6908 marks the protected area, which comes before the unprotected one.
        if (tlvs.header != null && tlvs.header.magic == 0x6908) {
            protectedTlvs = tlvs;
            tlvs = ImageTlvInfo.parse(offset + protectedTlvs.size, false, data);
        }
        byte[] hash = null;
        for (ImageTlvEntry entry : tlvs.tlvs) {
            if (entry.type == 0x10 || entry.type == 0x11 || entry.type == 0x12 || (tlvs.isTrailer && entry.type == 0x01)) {
                hash = entry.value;
            }
        }
        return new SignedImage(header, protectedTlvs, tlvs, hash);
    }
}
