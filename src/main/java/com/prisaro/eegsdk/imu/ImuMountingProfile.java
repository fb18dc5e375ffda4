/*
 * Converts vectors from the sensor's own axes into a body frame of right, forward and up
 * components by taking the dot product of the sensor vector with each of three signed unit axes.
 * The constructor only accepts three SensorAxis values that use distinct axis indices and form a
 * right-handed set (right × forward points along up), so every instance holds a valid frame. Two
 * shared profiles are built once when the class loads, and the two static factories return them.
 * rightTurnSign is checked and stored here but is not used by the projection.
 */
package com.prisaro.eegsdk.imu;

/**
 * Maps raw sensor axes into a body frame made of a right, a forward and an up axis,
 * where right × forward equals up.
 */
public final class ImuMountingProfile {

    /**
     * Passes the handedness check: (-1,0,0) × (0,0,-1) = (0,-1,0), which is NEGATIVE_Y.
     */
    public static final ImuMountingProfile DEFAULT_PROFILE = new ImuMountingProfile(
            SensorAxis.NEGATIVE_X,
            SensorAxis.NEGATIVE_Z,
            SensorAxis.NEGATIVE_Y,
            -1
    );

    /**
     * Same forward axis as the default, with right and up negated: (1,0,0) × (0,0,-1) = (0,1,0),
     * which is POSITIVE_Y.
     */
    public static final ImuMountingProfile FLIPPED_180_PROFILE = new ImuMountingProfile(
            SensorAxis.POSITIVE_X,
            SensorAxis.NEGATIVE_Z,
            SensorAxis.POSITIVE_Y,
            -1
    );

    public final SensorAxis rightAxis;
    public final SensorAxis forwardAxis;
    public final SensorAxis upAxis;
    /**
     * Only -1 or 1 is accepted; sensorToBody ignores it.
     */
    public final int rightTurnSign;

    public ImuMountingProfile(SensorAxis rightAxis,
                              SensorAxis forwardAxis,
                              SensorAxis upAxis,
                              int rightTurnSign) {
        if (rightAxis == null || forwardAxis == null || upAxis == null) {
            throw new IllegalArgumentException("mounting axes must not be null");
        }
        if (rightTurnSign != -1 && rightTurnSign != 1) {
            throw new IllegalArgumentException("rightTurnSign must be -1 or 1");
        }
        // Opposite signs of one axis, such as POSITIVE_X with NEGATIVE_X, share an index and are
        // rejected here with their own message, before the cross product is tried.
        if (rightAxis.getAxisIndex() == forwardAxis.getAxisIndex()
                || rightAxis.getAxisIndex() == upAxis.getAxisIndex()
                || forwardAxis.getAxisIndex() == upAxis.getAxisIndex()) {
            throw new IllegalArgumentException("mounting axes must use three different sensor axes");
        }

        ImuVector3 cross = rightAxis.toUnitVector().cross(forwardAxis.toUnitVector());
        // With distinct indices, the cross of two enum unit vectors is exactly plus or minus the
        // third axis, so the dot is 1 or -1 and the threshold only separates the two. For example,
        // POSITIVE_X, POSITIVE_Y, NEGATIVE_Z gives (0,0,1)·(0,0,-1) = -1 and is rejected.
        if (cross.dot(upAxis.toUnitVector()) < 0.999) {
            throw new IllegalArgumentException("right × forward must equal up");
        }

        this.rightAxis = rightAxis;
        this.forwardAxis = forwardAxis;
        this.upAxis = upAxis;
        this.rightTurnSign = rightTurnSign;
    }

    public static ImuMountingProfile lcEegDefault() {
        return DEFAULT_PROFILE;
    }

    public static ImuMountingProfile lcEegFlipped180() {
        return FLIPPED_180_PROFILE;
    }

    /**
     * Each unit axis picks out one sensor component with a sign. With the default profile, sensor
     * (1, 2, 3) becomes right -1, forward -3, up -2.
     */
    public ImuVector3 sensorToBody(ImuVector3 sensorVector) {
        if (sensorVector == null) {
            throw new IllegalArgumentException("sensorVector must not be null");
        }
        return new ImuVector3(
                sensorVector.dot(rightAxis.toUnitVector()),
                sensorVector.dot(forwardAxis.toUnitVector()),
                sensorVector.dot(upAxis.toUnitVector())
        );
    }

    public SensorAxis getRightAxis() {
        return rightAxis;
    }

    public SensorAxis getForwardAxis() {
        return forwardAxis;
    }

    public SensorAxis getUpAxis() {
        return upAxis;
    }

    public int getRightTurnSign() {
        return rightTurnSign;
    }
}
