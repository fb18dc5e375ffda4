/*
 * Gathers the thresholds that turn IMU readings into control values and checks them once, when the
 * Builder hands itself to the constructor. Builder setters only record values, except
 * mountingProfile, which rejects null. A bad number therefore only surfaces as an
 * IllegalArgumentException from build(). gameDefault builds straight from the Builder's field
 * defaults, and those defaults pass every check. All resulting fields are final, so a config
 * cannot change after construction.
 */
package com.prisaro.eegsdk.imu;

/**
 * Tuning thresholds for IMU-to-control signal conversion.
 *
 * <p>Acceleration inputs are expected in g.
 * Rotation inputs are expected in degrees per second.</p>
 */
public final class ImuMotionConfig {
    public final ImuMountingProfile mountingProfile;
    public final double controlDeadZone;
    public final double tiltFullScaleG;
    public final double movementFullScaleG;
    public final double rotationFullScaleDps;
    public final double stationaryAccelerationThresholdG;
    public final double stationaryGyroscopeThresholdDps;
    public final int neutralCalibrationFrameCount;

    public ImuMotionConfig(Builder builder) {
        this.mountingProfile = builder.mountingProfile;
        // The dead zone may be 0.0 but must stay below 0.5; for example 0.49 passes while 0.5 or
        // -0.01 throws.
        double controlDeadZone = builder.controlDeadZone;
        if (Double.isNaN(controlDeadZone) || Double.isInfinite(controlDeadZone)
                || controlDeadZone < 0.0 || controlDeadZone >= 0.5) {
            throw new IllegalArgumentException("controlDeadZone must be in [0.0, 0.5)");
        }
        this.controlDeadZone = controlDeadZone;
        // Unlike the dead zone, every full-scale and stationary threshold must be strictly
        // positive, so 0.0 is rejected here.
        this.tiltFullScaleG = validatePositiveFinite(
                builder.tiltFullScaleG, "tiltFullScaleG");
        this.movementFullScaleG = validatePositiveFinite(
                builder.movementFullScaleG, "movementFullScaleG");
        this.rotationFullScaleDps = validatePositiveFinite(
                builder.rotationFullScaleDps, "rotationFullScaleDps");
        this.stationaryAccelerationThresholdG = validatePositiveFinite(
                builder.stationaryAccelerationThresholdG,
                "stationaryAccelerationThresholdG");
        this.stationaryGyroscopeThresholdDps = validatePositiveFinite(
                builder.stationaryGyroscopeThresholdDps,
                "stationaryGyroscopeThresholdDps");
        // At least two neutral frames are required; a count of 1, 0 or any negative number throws.
        if (builder.neutralCalibrationFrameCount < 2) {
            throw new IllegalArgumentException(
                    "neutralCalibrationFrameCount must be >= 2");
        }
        this.neutralCalibrationFrameCount = builder.neutralCalibrationFrameCount;
    }

    /**
     * Returns the value unchanged so the constructor can validate and assign in one expression; a
     * zero, negative, NaN or infinite value throws with the field name prefixed, e.g.
     * tiltFullScaleG 0.0 gives "tiltFullScaleG must be finite and > 0".
     */
    public static double validatePositiveFinite(double value, String name) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value <= 0.0) {
            throw new IllegalArgumentException(name.concat(" must be finite and > 0"));
        }
        return value;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Equivalent to builder().build(), so it reflects whatever defaults the Builder fields
     * declare.
     */
    public static ImuMotionConfig gameDefault() {
        return builder().build();
    }

    public double getControlDeadZone() {
        return controlDeadZone;
    }

    public ImuMountingProfile getMountingProfile() {
        return mountingProfile;
    }

    public double getMovementFullScaleG() {
        return movementFullScaleG;
    }

    public int getNeutralCalibrationFrameCount() {
        return neutralCalibrationFrameCount;
    }

    public double getRotationFullScaleDps() {
        return rotationFullScaleDps;
    }

    public double getStationaryAccelerationThresholdG() {
        return stationaryAccelerationThresholdG;
    }

    public double getStationaryGyroscopeThresholdDps() {
        return stationaryGyroscopeThresholdDps;
    }

    public double getTiltFullScaleG() {
        return tiltFullScaleG;
    }

    /** Builder for {@link ImuMotionConfig}. */
    public static final class Builder {
        /**
         * Public defaults that the constructor reads directly; these are the values gameDefault
         * uses.
         */
        public ImuMountingProfile mountingProfile =
                ImuMountingProfile.lcEegDefault();
        public double controlDeadZone = 0.08;
        public double tiltFullScaleG = 0.25;
        public double movementFullScaleG = 0.40;
        public double rotationFullScaleDps = 180.0;
        public double stationaryAccelerationThresholdG = 0.03;
        public double stationaryGyroscopeThresholdDps = 8.0;
        public int neutralCalibrationFrameCount = 10;

        /**
         * Each call creates a new config from the current field values, so one Builder can produce
         * several configs and later setter calls do not change configs already built.
         */
        public ImuMotionConfig build() {
            return new ImuMotionConfig(this);
        }

        /**
         * Stores the value without checking it; the range test runs in the constructor when
         * build() is called.
         */
        public Builder controlDeadZone(double controlDeadZone) {
            this.controlDeadZone = controlDeadZone;
            return this;
        }

        /**
         * The only setter that validates eagerly, throwing on null instead of waiting for build().
         */
        public Builder mountingProfile(ImuMountingProfile mountingProfile) {
            if (mountingProfile == null) {
                throw new IllegalArgumentException("mountingProfile must not be null");
            }
            this.mountingProfile = mountingProfile;
            return this;
        }

        public Builder movementFullScaleG(double movementFullScaleG) {
            this.movementFullScaleG = movementFullScaleG;
            return this;
        }

        public Builder neutralCalibrationFrameCount(int neutralCalibrationFrameCount) {
            this.neutralCalibrationFrameCount = neutralCalibrationFrameCount;
            return this;
        }

        public Builder rotationFullScaleDps(double rotationFullScaleDps) {
            this.rotationFullScaleDps = rotationFullScaleDps;
            return this;
        }

        public Builder stationaryAccelerationThresholdG(
                double stationaryAccelerationThresholdG) {
            this.stationaryAccelerationThresholdG =
                    stationaryAccelerationThresholdG;
            return this;
        }

        public Builder stationaryGyroscopeThresholdDps(
                double stationaryGyroscopeThresholdDps) {
            this.stationaryGyroscopeThresholdDps =
                    stationaryGyroscopeThresholdDps;
            return this;
        }

        public Builder tiltFullScaleG(double tiltFullScaleG) {
            this.tiltFullScaleG = tiltFullScaleG;
            return this;
        }
    }
}
