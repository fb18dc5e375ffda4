/*
 * Immutable firmware-update settings built through a fluent Builder. The Builder starts from
 * defaults and its setters reject invalid values. build copies the current builder values into a
 * new DfuOptions, so later builder changes do not affect options already built.
 */
package com.prisaro.eegsdk.dfu;

public final class DfuOptions {

    public final DfuMode mode;
    public final boolean eraseAppSettings;
    public final int estimatedSwapTimeMs;
    public final int windowCapacity;
    public final int memoryAlignment;

    /**
     * Reads each builder field once; a null builder throws NullPointerException.
     */
    public DfuOptions(Builder builder) {
        this.mode = builder.mode;
        this.eraseAppSettings = builder.eraseAppSettings;
        this.estimatedSwapTimeMs = builder.estimatedSwapTimeMs;
        this.windowCapacity = builder.windowCapacity;
        this.memoryAlignment = builder.memoryAlignment;
    }

    public DfuMode getMode() { return mode; }
    public boolean shouldEraseAppSettings() { return eraseAppSettings; }
    public int getEstimatedSwapTimeMs() { return estimatedSwapTimeMs; }
    public int getWindowCapacity() { return windowCapacity; }
    public int getMemoryAlignment() { return memoryAlignment; }

    /**
     * Same as builder().build(): TEST_AND_CONFIRM mode, no settings erase, a 10,000 ms swap
     * estimate, window capacity 1 and alignment 1.
     */
    public static DfuOptions defaults() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public DfuMode mode = DfuMode.TEST_AND_CONFIRM;
        public boolean eraseAppSettings;
        public int estimatedSwapTimeMs = 10_000;
        public int windowCapacity = 1;
        public int memoryAlignment = 1;

        /**
         * Null is rejected with NullPointerException, so this setter never stores a null mode.
         */
        public Builder mode(DfuMode mode) {
            if (mode == null) {
                throw new NullPointerException("mode");
            }
            this.mode = mode;
            return this;
        }

        public Builder eraseAppSettings(boolean eraseAppSettings) {
            this.eraseAppSettings = eraseAppSettings;
            return this;
        }

        /**
         * Zero is allowed; only negative values are rejected.
         */
        public Builder estimatedSwapTimeMs(int estimatedSwapTimeMs) {
            if (estimatedSwapTimeMs < 0) {
                throw new IllegalArgumentException("estimatedSwapTimeMs must be >= 0");
            }
            this.estimatedSwapTimeMs = estimatedSwapTimeMs;
            return this;
        }

        /**
         * Must be at least 1; e.g. 0 throws IllegalArgumentException and keeps the previous value.
         */
        public Builder windowCapacity(int windowCapacity) {
            if (windowCapacity < 1) {
                throw new IllegalArgumentException("windowCapacity must be >= 1");
            }
            this.windowCapacity = windowCapacity;
            return this;
        }

        /**
         * Same rule as windowCapacity: values below 1 throw and leave the current value unchanged.
         */
        public Builder memoryAlignment(int memoryAlignment) {
            if (memoryAlignment < 1) {
                throw new IllegalArgumentException("memoryAlignment must be >= 1");
            }
            this.memoryAlignment = memoryAlignment;
            return this;
        }

        public DfuOptions build() {
            return new DfuOptions(this);
        }
    }
}
