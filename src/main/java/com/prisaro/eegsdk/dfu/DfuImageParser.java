/*
 * Checks a complete MCUboot-signed firmware image without touching Bluetooth and summarizes it as
 * a DfuImageInfo. parseImage copies the bytes and parses them with SignedImage. It then feeds the
 * protected and unprotected TLV areas through readTlvs into one shared DfuTlvInfo. Next it
 * recomputes the digest with the hash algorithm found there and rejects the image unless that
 * digest matches the embedded hash. Every failure surfaces as a DfuImageValidationException
 * carrying a numeric code and message.
 */
package com.prisaro.eegsdk.dfu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.runtime.mcumgr.exception.McuMgrException;

import io.runtime.mcumgr.image.McuMgrImageHeader;
import io.runtime.mcumgr.image.McuMgrImageVersion;

import internal.SignedImage;

import mcumgr.image.ImageTlvEntry;
import mcumgr.image.ImageTlvInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Pure MCUboot image metadata parser used before any BLE DFU session side effects.
 */
public abstract class DfuImageParser {

    @NonNull
    public static DfuImageInfo parseImage(@Nullable byte[] imageData) throws DfuImageValidationException {
        if (imageData == null || imageData.length == 0) {
            throw new DfuImageValidationException(1,
                    "Signed firmware image is empty", null);
        }
        // Works on a private copy, so bytes the caller changes later cannot differ from the ones
        // that were hashed and measured.
        byte[] imageCopy = imageData.clone();

        SignedImage parsed;
        try {
            parsed = SignedImage.parse(imageCopy);
        } catch (McuMgrException | RuntimeException exception) {
            throw new DfuImageValidationException(2,
                    "Invalid MCUboot signed image: " + describeError(exception),
                    exception);
        }

        DfuTlvInfo tlvInfo = new DfuTlvInfo();
        // Protected TLVs are read first and unprotected ones second, so when both areas carry a
        // hash or signature TLV, the unprotected entry overwrites the value in tlvInfo.
        readTlvs(parsed.protectedTlvs, tlvInfo);
        readTlvs(parsed.tlvs, tlvInfo);

        DfuImageInfo.HashAlgorithm hashAlgorithm = tlvInfo.hashAlgorithm;
        if (hashAlgorithm == null) {
            throw new DfuImageValidationException(3,
                    "MCUboot image does not contain a supported "
                            + "SHA-256/SHA-384/SHA-512 hash",
                    null);
        }

        byte[] expectedHash = parsed.hash;
        if (expectedHash == null
                || expectedHash.length != hashAlgorithm.getByteLength()) {
            throw new DfuImageValidationException(2,
                    "MCUboot " + hashAlgorithm.getDisplayName()
                            + " TLV has an invalid length",
                    null);
        }

        McuMgrImageHeader header = parsed.header;
        // The hashed range is header plus image body plus protected TLV area, with the header size
        // read as unsigned 16-bit; header 32, image 1000 and no protected TLVs gives 1032 bytes,
        // which must fit inside the supplied array.
        long signedLength = (long) Short.toUnsignedInt(header.getHdrSize())
                + header.getImgSize() + (parsed.protectedTlvs == null ? 0 : parsed.protectedTlvs.size);
        if (header.getImgSize() < 0 || signedLength <= 0L || signedLength > imageCopy.length) {
            throw new DfuImageValidationException(2,
                    "MCUboot header declares an invalid signed image length",
                    null);
        }

        byte[] actualHash;
        try {
            // The display name is passed straight to MessageDigest as the algorithm name, so it
            // must be one MessageDigest recognizes or code 3 is thrown.
            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm.getDisplayName());
            digest.update(imageCopy, 0, (int) signedLength);
            actualHash = digest.digest();
        } catch (NoSuchAlgorithmException exception) {
            throw new DfuImageValidationException(3,
                    hashAlgorithm.getDisplayName() + " is unavailable",
                    exception);
        }
        if (!MessageDigest.isEqual(expectedHash, actualHash)) {
            throw new DfuImageValidationException(4,
                    "MCUboot " + hashAlgorithm.getDisplayName()
                            + " hash does not match the image content",
                    null);
        }

        McuMgrImageVersion version = header.getVersion();
        // Major and minor are masked to 0–255, revision to 0–65535, and the build number is read
        // as unsigned 32-bit, so a build field of -1 prints as 4294967295.
        String versionString = version == null ? "0.0.0+0" : (
                (version.getMajor() & 0xFF) + "."
                        + (version.getMinor() & 0xFF) + "."
                        + (version.getRevision() & 0xFFFF) + "+"
                        + Integer.toUnsignedLong(version.getBuildNum())
        );

        return new DfuImageInfo(
                versionString,
                Short.toUnsignedInt(header.getHdrSize()),
                header.getImgSize(),
                imageCopy.length,
                header.getFlags(),
                hashAlgorithm,
                expectedHash,
                tlvInfo.signatureAlgorithm,
                tlvInfo.signatureLength,
                tlvInfo.keyHashFound
        );
    }

    /**
     * Folds one TLV area into target in entry order: a later hash or signature TLV replaces an
     * earlier one, while keyHashFound only ever turns true. A null area leaves target unchanged.
     */
    public static void readTlvs(@Nullable ImageTlvInfo source,
                                 @NonNull DfuTlvInfo target) {
        if (source == null) {
            return;
        }
        for (ImageTlvEntry entry : source.tlvs) {
            int type = entry.type & 0xFF;
            // Type 0x01 is read two ways: inside a trailer area it selects SHA-256, and outside
            // one it only marks keyHashFound.
            if (type == 0x12) {
                target.hashAlgorithm = DfuImageInfo.HashAlgorithm.SHA_512;
            } else if (type == 0x11) {
                target.hashAlgorithm = DfuImageInfo.HashAlgorithm.SHA_384;
            } else if (type == 0x10
                    || (source.isTrailer && type == 0x01)) {
                target.hashAlgorithm = DfuImageInfo.HashAlgorithm.SHA_256;
            } else if (!source.isTrailer && type == 0x01) {
                target.keyHashFound = true;
            } else {
                DfuImageInfo.SignatureAlgorithm signature = safeSignatureType(type);
                if (signature != DfuImageInfo.SignatureAlgorithm.NONE) {
                    target.signatureAlgorithm = signature;
                    // The stored length is the entry's length field read as unsigned 16-bit.
                    target.signatureLength = Short.toUnsignedInt(entry.length);
                }
            }
        }
    }

    /**
     * Maps 0x20 to 0x24 onto signature algorithms and every other type to NONE, which readTlvs
     * treats as no signature.
     */
    @NonNull
    private static DfuImageInfo.SignatureAlgorithm safeSignatureType(int type) {
        if (type == 0x20) {
            return DfuImageInfo.SignatureAlgorithm.RSA_2048_PSS;
        }
        if (type == 0x21) {
            return DfuImageInfo.SignatureAlgorithm.ECDSA_224;
        }
        if (type == 0x22) {
            return DfuImageInfo.SignatureAlgorithm.ECDSA_256;
        }
        if (type == 0x23) {
            return DfuImageInfo.SignatureAlgorithm.RSA_3072_PSS;
        }
        if (type == 0x24) {
            return DfuImageInfo.SignatureAlgorithm.ED25519;
        }
        return DfuImageInfo.SignatureAlgorithm.NONE;
    }

    /**
     * Falls back to the exception class name when the message is null or blank, so the error text
     * is never empty.
     */
    @NonNull
    private static String describeError(@NonNull Throwable throwable) {
        String message = throwable.getMessage();
        return message == null || message.trim().isEmpty()
                ? throwable.getClass().getSimpleName()
                : message;
    }
}
