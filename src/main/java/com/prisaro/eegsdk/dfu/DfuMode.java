/*
 * Firmware update modes; DfuOptions.Builder starts with TEST_AND_CONFIRM.
 */
package com.prisaro.eegsdk.dfu;

public enum DfuMode {
    TEST_AND_CONFIRM,
    CONFIRM_ONLY,
    TEST_ONLY,
    NONE
}
