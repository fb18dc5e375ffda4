/*
 * Holds one immutable calibration result: the mounting profile, three sensor-frame axes, neutral
 * acceleration, gyroscope bias, a movement noise level, a guided-direction flag and a creation
 * time. The constructor checks its inputs before assigning any field, so an instance only exists
 * once the axes have passed the basis test and the noise level is finite and non-negative. The
 * getters just return the stored final fields.
 */
package com.prisaro.eegsdk.imu;

public final class ImuCalibrationProfile {
    /**
     * Shared by all profiles; getAlgorithmVersion returns this constant rather than a value stored
     * per instance.
     */
    public static final int ALGORITHM_VERSION = 1;

    public final ImuMountingProfile mountingProfile;
    public final ImuVector3 rightAxisInSensor;
    public final ImuVector3 forwardAxisInSensor;
    public final ImuVector3 upAxisInSensor;
    public final ImuVector3 neutralAccelerationSensorG;
    public final ImuVector3 gyroscopeBiasSensorDps;
    public final double movementNoiseG;
    public final boolean guidedDirectionCalibration;
    public final long createdAtEpochMs;

    public ImuCalibrationProfile(
            ImuMountingProfile mountingProfile,
            ImuVector3 rightAxisInSensor,
            ImuVector3 forwardAxisInSensor,
            ImuVector3 upAxisInSensor,
            ImuVector3 neutralAccelerationSensorG,
            ImuVector3 gyroscopeBiasSensorDps,
            double movementNoiseG,
            boolean guidedDirectionCalibration,
            long createdAtEpochMs) {
        // The null checks run first so the later normalized() calls never receive a null axis;
        // createdAtEpochMs and guidedDirectionCalibration are not validated at all.
        if (mountingProfile == null || neutralAccelerationSensorG == null
                || gyroscopeBiasSensorDps == null) {
            throw new IllegalArgumentException("calibration profile fields must not be null");
        }
        if (rightAxisInSensor == null || forwardAxisInSensor == null
                || upAxisInSensor == null) {
            throw new IllegalArgumentException("calibration axes must not be null");
        }
        ImuVector3 right = rightAxisInSensor.normalized();
        ImuVector3 forward = forwardAxisInSensor.normalized();
        ImuVector3 up = upAxisInSensor.normalized();
        // Each pair of normalized axes must have a dot product within 0.05 of zero, and right ×
        // forward · up must be at least 0.95. Example: right (1,0,0), forward (0,1,0), up (0,0,1)
        // gives dots of 0 and a triple product of 1, so it passes; flipping up to (0,0,-1) gives
        // -1 and is rejected as left-handed.
        if (Math.abs(right.dot(forward)) > 0.05
                || Math.abs(right.dot(up)) > 0.05
                || Math.abs(forward.dot(up)) > 0.05
                || right.cross(forward).dot(up) < 0.95) {
            throw new IllegalArgumentException(
                    "calibration axes must form a right-handed basis");
        }
        // Zero noise is accepted, while NaN, either infinity or any negative value throws.
        if (Double.isNaN(movementNoiseG) || Double.isInfinite(movementNoiseG)
                || movementNoiseG < 0.0) {
            throw new IllegalArgumentException("movementNoiseG must be finite and >= 0");
        }
        this.mountingProfile = mountingProfile;
        this.rightAxisInSensor = rightAxisInSensor.normalized();
        this.forwardAxisInSensor = forwardAxisInSensor.normalized();
        this.upAxisInSensor = upAxisInSensor.normalized();
        // Neutral acceleration and gyroscope bias are stored as passed; unlike the axes they are
        // not normalized.
        this.neutralAccelerationSensorG = neutralAccelerationSensorG;
        this.gyroscopeBiasSensorDps = gyroscopeBiasSensorDps;
        this.movementNoiseG = movementNoiseG;
        this.guidedDirectionCalibration = guidedDirectionCalibration;
        this.createdAtEpochMs = createdAtEpochMs;
    }

    public int getAlgorithmVersion() {
        return ALGORITHM_VERSION;
    }

    public long getCreatedAtEpochMs() {
        return createdAtEpochMs;
    }

    public ImuVector3 getForwardAxisInSensor() {
        return forwardAxisInSensor;
    }

    public ImuVector3 getGyroscopeBiasSensorDps() {
        return gyroscopeBiasSensorDps;
    }

    public ImuMountingProfile getMountingProfile() {
        return mountingProfile;
    }

    public double getMovementNoiseG() {
        return movementNoiseG;
    }

    public ImuVector3 getNeutralAccelerationSensorG() {
        return neutralAccelerationSensorG;
    }

    public ImuVector3 getRightAxisInSensor() {
        return rightAxisInSensor;
    }

    public ImuVector3 getUpAxisInSensor() {
        return upAxisInSensor;
    }

    public boolean isGuidedDirectionCalibration() {
        return guidedDirectionCalibration;
    }
}
