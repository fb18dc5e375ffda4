/*
 * Immutable snapshot of one processed IMU packet. It holds the raw sensor means, their body-frame
 * projections, the derived control values and the calibration status they were computed under.
 * Every field is final and set once by the constructor, and the getters only read them.
 */
package com.prisaro.eegsdk.imu;

public final class ImuMotionState {
    /**
     * Shared instance for the state before any usable packet: no data, sequence −1, NOT_STARTED,
     * zero vectors and controls, and no direction. empty() returns this same object.
     */
    public static final ImuMotionState EMPTY = new ImuMotionState(
            false,
            -1,
            ImuCalibrationStatus.NOT_STARTED,
            ImuVector3.ZERO,
            ImuVector3.ZERO,
            ImuVector3.ZERO,
            ImuVector3.ZERO,
            ImuVector3.ZERO,
            ImuVector3.ZERO,
            0d,
            0d,
            0d,
            0d,
            0d,
            0d,
            0d,
            false,
            ImuDominantDirection.NONE);

    public final boolean hasData;
    public final int sourceSequenceNumber;
    /**
     * The status when the snapshot was made. isControlReady depends on nothing else.
     */
    public final ImuCalibrationStatus calibrationStatus;
    public final ImuVector3 meanSensorAccelerationG;
    public final ImuVector3 meanSensorGyroscopeDps;
    public final ImuVector3 meanBodyAccelerationG;
    /**
     * Unfiltered mean gyroscope projected onto the body axes, without bias correction.
     */
    public final ImuVector3 meanBodyGyroscopeDps;
    /**
     * Filtered gyroscope with the profile's bias removed whenever a profile exists. The
     * processor's rotation, rotation intensity and stationarity use this value.
     */
    public final ImuVector3 correctedBodyGyroscopeDps;
    public final ImuVector3 linearBodyAccelerationG;
    /**
     * Control values. The processor's dead-zone step keeps horizontal through rotation in [−1, 1],
     * the two intensities are clamped to [0, 1], and all of them are zero outside READY.
     */
    public final double horizontal;
    public final double vertical;
    public final double movementHorizontal;
    public final double movementVertical;
    public final double rotation;
    public final double motionIntensity;
    public final double rotationIntensity;
    /**
     * True only when both linear acceleration and corrected rotation are at or below the
     * configured stationary thresholds in READY.
     */
    public final boolean stationary;
    public final ImuDominantDirection dominantDirection;

    public ImuMotionState(
            boolean hasData,
            int sourceSequenceNumber,
            ImuCalibrationStatus calibrationStatus,
            ImuVector3 meanSensorAccelerationG,
            ImuVector3 meanSensorGyroscopeDps,
            ImuVector3 meanBodyAccelerationG,
            ImuVector3 meanBodyGyroscopeDps,
            ImuVector3 correctedBodyGyroscopeDps,
            ImuVector3 linearBodyAccelerationG,
            double horizontal,
            double vertical,
            double movementHorizontal,
            double movementVertical,
            double rotation,
            double motionIntensity,
            double rotationIntensity,
            boolean stationary,
            ImuDominantDirection dominantDirection) {
        this.hasData = hasData;
        this.sourceSequenceNumber = sourceSequenceNumber;
        this.calibrationStatus = calibrationStatus;
        this.meanSensorAccelerationG = meanSensorAccelerationG;
        this.meanSensorGyroscopeDps = meanSensorGyroscopeDps;
        this.meanBodyAccelerationG = meanBodyAccelerationG;
        this.meanBodyGyroscopeDps = meanBodyGyroscopeDps;
        this.correctedBodyGyroscopeDps = correctedBodyGyroscopeDps;
        this.linearBodyAccelerationG = linearBodyAccelerationG;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.movementHorizontal = movementHorizontal;
        this.movementVertical = movementVertical;
        this.rotation = rotation;
        this.motionIntensity = motionIntensity;
        this.rotationIntensity = rotationIntensity;
        this.stationary = stationary;
        this.dominantDirection = dominantDirection;
    }

    public static ImuMotionState empty() {
        return EMPTY;
    }

    public ImuCalibrationStatus getCalibrationStatus() {
        return calibrationStatus;
    }

    public ImuVector3 getCorrectedBodyGyroscopeDps() {
        return correctedBodyGyroscopeDps;
    }

    public ImuDominantDirection getDominantDirection() {
        return dominantDirection;
    }

    public double getHorizontal() {
        return horizontal;
    }

    public ImuVector3 getLinearBodyAccelerationG() {
        return linearBodyAccelerationG;
    }

    public ImuVector3 getMeanBodyAccelerationG() {
        return meanBodyAccelerationG;
    }

    public ImuVector3 getMeanBodyGyroscopeDps() {
        return meanBodyGyroscopeDps;
    }

    public ImuVector3 getMeanSensorAccelerationG() {
        return meanSensorAccelerationG;
    }

    public ImuVector3 getMeanSensorGyroscopeDps() {
        return meanSensorGyroscopeDps;
    }

    public double getMotionIntensity() {
        return motionIntensity;
    }

    public double getMovementHorizontal() {
        return movementHorizontal;
    }

    public double getMovementVertical() {
        return movementVertical;
    }

    public double getRotation() {
        return rotation;
    }

    public double getRotationIntensity() {
        return rotationIntensity;
    }

    public int getSourceSequenceNumber() {
        return sourceSequenceNumber;
    }

    public double getVertical() {
        return vertical;
    }

    public boolean hasData() {
        return hasData;
    }

    public boolean isControlReady() {
        // Checks the status alone. A READY snapshot produced by updateState before any calibrated
        // packet still reports ready while its controls are zero.
        return calibrationStatus == ImuCalibrationStatus.READY;
    }

    public boolean isStationary() {
        return stationary;
    }

}
