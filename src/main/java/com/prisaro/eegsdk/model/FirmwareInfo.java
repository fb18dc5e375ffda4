/*
 * Holds one firmware release in thirteen final fields set once by the constructor. A built record
 * never changes, and because the fields are final, any thread it is passed to sees them fully set.
 */
package com.prisaro.eegsdk.model;

/** The server's latest firmware record, values stored as given. */
public final class FirmwareInfo {

    public final long id;
    public final String modelNumber;
    public final String hardwareRevision;
    public final String versionName;
    public final long versionCode;
    public final String originalFileName;
    public final long fileSize;
    public final String fileSha256;
    public final String hashAlgorithm;
    public final String signatureAlgorithm;
    public final String releaseNotes;
    /**
     * publishTime is kept as text and not parsed into a date, so its format is whatever the record
     * held.
     */
    public final String publishTime;
    public final String downloadUrl;

    /**
     * The arguments are positional, and many share a type: three longs and ten strings. Swapping
     * two of them still compiles, so callers must keep the field order.
     */
    public FirmwareInfo(long id,
                        String modelNumber,
                        String hardwareRevision,
                        String versionName,
                        long versionCode,
                        String originalFileName,
                        long fileSize,
                        String fileSha256,
                        String hashAlgorithm,
                        String signatureAlgorithm,
                        String releaseNotes,
                        String publishTime,
                        String downloadUrl) {
        this.id = id;
        this.modelNumber = modelNumber;
        this.hardwareRevision = hardwareRevision;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.originalFileName = originalFileName;
        this.fileSize = fileSize;
        this.fileSha256 = fileSha256;
        this.hashAlgorithm = hashAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
        this.releaseNotes = releaseNotes;
        this.publishTime = publishTime;
        this.downloadUrl = downloadUrl;
    }
}
