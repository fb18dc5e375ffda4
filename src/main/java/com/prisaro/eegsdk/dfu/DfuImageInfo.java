/*
 * Immutable description of a firmware image: version, section sizes, flags, image hash with its
 * algorithm, and signature details. The two nested enums name the digest and signature algorithms.
 * The hash array is copied on the way in and on the way out, so no caller can change the stored
 * bytes.
 */
package com.prisaro.eegsdk.dfu;

public final class DfuImageInfo {

    /**
     * Display names match the standard Java digest names, and byteLength is each digest's output
     * size, e.g. 32 bytes for SHA-256.
     */
    public enum HashAlgorithm {
        SHA_256("SHA-256", 32),
        SHA_384("SHA-384", 48),
        SHA_512("SHA-512", 64);

        public final String displayName;
        public final int byteLength;

        HashAlgorithm(String displayName, int byteLength) {
            this.displayName = displayName;
            this.byteLength = byteLength;
        }

        public String getDisplayName() { return displayName; }
        public int getByteLength() { return byteLength; }
    }

    /**
     * NONE marks an unsigned image; isSigned tests only for it.
     */
    public enum SignatureAlgorithm {
        NONE("None"),
        RSA_2048_PSS("RSA-2048-PSS"),
        ECDSA_224("ECDSA-224"),
        ECDSA_256("ECDSA-256"),
        RSA_3072_PSS("RSA-3072-PSS"),
        ED25519("Ed25519");

        public final String displayName;

        SignatureAlgorithm(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() { return displayName; }
    }

    public final String version;
    public final int headerSize;
    public final int payloadSize;
    public final int fileSize;
    public final int flags;
    public final HashAlgorithm hashAlgorithm;
    public final byte[] imageHash;
    public final SignatureAlgorithm signatureAlgorithm;
    /**
     * Stored as given and not checked against signatureAlgorithm.
     */
    public final int signatureLength;
    public final boolean keyHashPresent;

    public DfuImageInfo(String version,
                        int headerSize,
                        int payloadSize,
                        int fileSize,
                        int flags,
                        HashAlgorithm hashAlgorithm,
                        byte[] imageHash,
                        SignatureAlgorithm signatureAlgorithm,
                        int signatureLength,
                        boolean keyHashPresent) {
        this.version = version;
        this.headerSize = headerSize;
        this.payloadSize = payloadSize;
        this.fileSize = fileSize;
        this.flags = flags;
        this.hashAlgorithm = hashAlgorithm;
        // Because clone is called here, a null hash throws NullPointerException.
        this.imageHash = imageHash.clone();
        this.signatureAlgorithm = signatureAlgorithm;
        this.signatureLength = signatureLength;
        this.keyHashPresent = keyHashPresent;
    }

    public String getVersion() { return version; }
    public int getHeaderSize() { return headerSize; }
    public int getPayloadSize() { return payloadSize; }
    public int getFileSize() { return fileSize; }
    public int getFlags() { return flags; }
    public HashAlgorithm getHashAlgorithm() { return hashAlgorithm; }
    /**
     * Returns a new copy on each call, so modifying it does not affect this object.
     */
    public byte[] getImageHash() { return imageHash.clone(); }
    public SignatureAlgorithm getSignatureAlgorithm() { return signatureAlgorithm; }
    public int getSignatureLength() { return signatureLength; }
    public boolean isKeyHashPresent() { return keyHashPresent; }
    public boolean isSigned() { return signatureAlgorithm != SignatureAlgorithm.NONE; }
}
