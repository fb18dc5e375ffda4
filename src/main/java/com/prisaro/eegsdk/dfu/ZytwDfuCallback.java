/*
 * Firmware-update listener; every method defaults to a no-op, so implementers override only the
 * events they need.
 */
package com.prisaro.eegsdk.dfu;

public interface ZytwDfuCallback {
    default void onStateChanged(DfuState from, DfuState to) {
    }

    default void onProgress(DfuProgress progress) {
    }

    default void onError(DfuError error) {
    }

    default void onCompleted() {
    }

    default void onCanceled() {
    }
}
