package com.prisaro.eegsdk.imu;

/**
 * Primary dominant IMU movement direction.
 */
public enum ImuDominantDirection {
    /**
     * NONE means no dominant direction. There are no up or down values.
     */
    NONE,
    LEFT,
    RIGHT,
    FORWARD,
    BACKWARD
}
