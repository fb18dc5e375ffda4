/*
 * Describes a firmware-update failure as a plain value object rather than an exception. It holds a
 * category from the constants below, a message, the DfuState in which the failure occurred, a
 * separate protocol-level code, and an optional underlying Throwable.
 */
package com.prisaro.eegsdk.dfu;

public final class DfuError {
    public static final int INVALID_ARGUMENT = 1;
    public static final int INVALID_FIRMWARE = 2;
    public static final int BUSY = 3;
    public static final int PERMISSION_MISSING = 4;
    public static final int TRANSPORT_ERROR = 5;
    public static final int TIMEOUT = 6;
    public static final int DEVICE_REJECTED = 7;
    public static final int INTERNAL_ERROR = 8;

    public final int code;
    public final String message;
    public final DfuState stage;
    /**
     * Stored independently of code; neither value is derived from the other.
     */
    public final int protocolCode;
    public final Throwable cause;

    public DfuError(int code,
                    String message,
                    DfuState stage,
                    int protocolCode,
                    Throwable cause) {
        this.code = code;
        this.message = message;
        this.stage = stage;
        this.protocolCode = protocolCode;
        this.cause = cause;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public DfuState getStage() { return stage; }
    public int getProtocolCode() { return protocolCode; }
    public Throwable getCause() { return cause; }
}
