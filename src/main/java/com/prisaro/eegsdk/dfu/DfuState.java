/*
 * Firmware update stages; DfuError.stage and ZytwDfuCallback.onStateChanged use these values.
 */
package com.prisaro.eegsdk.dfu;

public enum DfuState {
    IDLE,
    STARTING,
    VALIDATING,
    UPLOADING,
    TESTING,
    REBOOTING,
    CONFIRMING,
    PAUSED,
    COMPLETED,
    CANCELED,
    FAILED
}
