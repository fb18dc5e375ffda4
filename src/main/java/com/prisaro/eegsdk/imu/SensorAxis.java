/*
 * Six signed sensor axes, each pairing an axis index (0 for x, 1 for y, 2 for z) with a sign of 1
 * or -1 and the matching unit vector. ImuMountingProfile compares the indices to reject a reused
 * axis and uses the vectors for its handedness check and projection.
 */
package com.prisaro.eegsdk.imu;

/**
 * One signed sensor axis.
 */
public enum SensorAxis {
    POSITIVE_X(0, 1, new ImuVector3(1.0, 0.0, 0.0)),
    NEGATIVE_X(0, -1, new ImuVector3(-1.0, 0.0, 0.0)),
    POSITIVE_Y(1, 1, new ImuVector3(0.0, 1.0, 0.0)),
    NEGATIVE_Y(1, -1, new ImuVector3(0.0, -1.0, 0.0)),
    POSITIVE_Z(2, 1, new ImuVector3(0.0, 0.0, 1.0)),
    NEGATIVE_Z(2, -1, new ImuVector3(0.0, 0.0, -1.0));

    public final int axisIndex;
    public final int sign;
    /**
     * ImuVector3 is immutable, so toUnitVector hands this same instance to every caller.
     */
    public final ImuVector3 unitVector;

    SensorAxis(int axisIndex, int sign, ImuVector3 unitVector) {
        this.axisIndex = axisIndex;
        this.sign = sign;
        this.unitVector = unitVector;
    }

    public int getAxisIndex() {
        return axisIndex;
    }

    public int getSign() {
        return sign;
    }

    public ImuVector3 toUnitVector() {
        return unitVector;
    }
}
