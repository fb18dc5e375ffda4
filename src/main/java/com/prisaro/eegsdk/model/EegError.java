/*
 * Immutable error report that pairs a numeric code with a message and an optional underlying
 * Throwable. The constants give the codes the SDK defines, but the constructor accepts any int and
 * any message, including null.
 */
package com.prisaro.eegsdk.model;

public final class EegError {

    /**
     * The codes run from 1 to 9 and are all distinct; no constant uses 0.
     */
    public static final int BLUETOOTH_UNAVAILABLE = 1;
    public static final int PERMISSION_MISSING = 2;
    public static final int DEVICE_NOT_CONNECTED = 3;
    public static final int SERVICE_NOT_FOUND = 4;
    public static final int WRITE_FAILED = 5;
    public static final int PROTOCOL_ERROR = 6;
    public static final int GATT_ERROR = 7;
    public static final int DEVICE_INFO_UNAVAILABLE = 8;
    public static final int FIRMWARE_CHECK_FAILED = 9;

    public final int code;
    public final String message;
    public final Throwable cause;

    /**
     * Leaves cause null.
     */
    public EegError(int code, String message) {
        this(code, message, null);
    }

    public EegError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
