/*
 * Mutable accumulator filled by readTlvs; the hash stays null and the signature stays NONE until a
 * matching TLV appears.
 */
package com.prisaro.eegsdk.dfu;

public final class DfuTlvInfo {

    public DfuImageInfo.HashAlgorithm hashAlgorithm;
    public DfuImageInfo.SignatureAlgorithm signatureAlgorithm =
            DfuImageInfo.SignatureAlgorithm.NONE;
    public int signatureLength;
    public boolean keyHashFound;

}
