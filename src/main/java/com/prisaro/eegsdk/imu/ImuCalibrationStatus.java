package com.prisaro.eegsdk.imu;

/**
 * Lifecycle state for the guided IMU calibration session.
 */
public enum ImuCalibrationStatus {
    /**
     * Constants are declared in guided order: neutral, then right, then forward.
     */
    NOT_STARTED,
    COLLECTING_NEUTRAL,
    WAITING_RIGHT,
    COLLECTING_RIGHT,
    WAITING_FORWARD,
    COLLECTING_FORWARD,
    READY,
    FAILED
}
