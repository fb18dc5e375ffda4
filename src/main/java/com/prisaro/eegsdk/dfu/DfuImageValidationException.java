/*
 * Checked exception for firmware image validation failures; code holds one of the four reason
 * constants, and the message and cause go to Exception.
 */
package com.prisaro.eegsdk.dfu;

public final class DfuImageValidationException extends Exception {
    public static final int EMPTY_IMAGE = 1;
    public static final int INVALID_FORMAT = 2;
    public static final int UNSUPPORTED_HASH = 3;
    public static final int HASH_MISMATCH = 4;

    public final int code;

    public DfuImageValidationException(int code,
                                       String message,
                                       Exception cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() { return code; }
}
