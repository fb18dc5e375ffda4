/*
 * Immutable six-axis IMU reading that holds signed 16-bit raw values and converts them on request
 * into g for the accelerometer and degrees per second for the gyroscope, using fixed scale
 * factors. fromRaw and toRawArray use the same order (accelerometer X, Y, Z, then gyroscope X, Y,
 * Z), so a reading round-trips through a short[6].
 */
package com.prisaro.eegsdk.model;

import java.util.Arrays;

/**
 * One six-axis IMU sample as raw LSB values.
 *
 * <p>The first three axes are accelerometer values at {@code 0.000122 g/LSB}.
 * The last three axes are gyroscope values at {@code 0.07 dps/LSB}.
 */
public final class ImuSample {

    /**
     * For example, raw 8192 is 8192 × 0.000122 = 0.999424 g, and the short range reaches ±3.9977
     * g. A gyroscope raw of 1000 is 70 dps, with a maximum of 32767 × 0.07 = 2293.69 dps.
     */
    private static final double ACCELERATION_G_PER_LSB = 0.000122;
    private static final double GYROSCOPE_DPS_PER_LSB = 0.07;

    public final short accelerometerXRaw;
    public final short accelerometerYRaw;
    public final short accelerometerZRaw;
    public final short gyroscopeXRaw;
    public final short gyroscopeYRaw;
    public final short gyroscopeZRaw;

    public ImuSample(short accelerometerXRaw,
                     short accelerometerYRaw,
                     short accelerometerZRaw,
                     short gyroscopeXRaw,
                     short gyroscopeYRaw,
                     short gyroscopeZRaw) {
        this.accelerometerXRaw = accelerometerXRaw;
        this.accelerometerYRaw = accelerometerYRaw;
        this.accelerometerZRaw = accelerometerZRaw;
        this.gyroscopeXRaw = gyroscopeXRaw;
        this.gyroscopeYRaw = gyroscopeYRaw;
        this.gyroscopeZRaw = gyroscopeZRaw;
    }

    public static ImuSample fromRaw(short[] imuRaw) {
        // Exactly six entries are required; a null array or any other length throws
        // IllegalArgumentException.
        if (imuRaw == null || imuRaw.length != 6) {
            throw new IllegalArgumentException("imuRaw must contain 6 axes");
        }
        return new ImuSample(imuRaw[0], imuRaw[1], imuRaw[2], imuRaw[3], imuRaw[4], imuRaw[5]);
    }

    public short getAccelerometerXRaw() {
        return accelerometerXRaw;
    }

    public short getAccelerometerYRaw() {
        return accelerometerYRaw;
    }

    public short getAccelerometerZRaw() {
        return accelerometerZRaw;
    }

    public short getGyroscopeXRaw() {
        return gyroscopeXRaw;
    }

    public short getGyroscopeYRaw() {
        return gyroscopeYRaw;
    }

    public short getGyroscopeZRaw() {
        return gyroscopeZRaw;
    }

    public double getAccelerometerXG() {
        // The short is widened before the multiply, so the sign is kept: raw -32768 gives
        // -3.997696 g.
        return accelerometerXRaw * ACCELERATION_G_PER_LSB;
    }

    public double getAccelerometerYG() {
        return accelerometerYRaw * ACCELERATION_G_PER_LSB;
    }

    public double getAccelerometerZG() {
        return accelerometerZRaw * ACCELERATION_G_PER_LSB;
    }

    public double getGyroscopeXDps() {
        return gyroscopeXRaw * GYROSCOPE_DPS_PER_LSB;
    }

    public double getGyroscopeYDps() {
        return gyroscopeYRaw * GYROSCOPE_DPS_PER_LSB;
    }

    public double getGyroscopeZDps() {
        return gyroscopeZRaw * GYROSCOPE_DPS_PER_LSB;
    }

    /**
     * A new array on each call; the index order matches fromRaw.
     */
    public short[] toRawArray() {
        return new short[]{
                accelerometerXRaw,
                accelerometerYRaw,
                accelerometerZRaw,
                gyroscopeXRaw,
                gyroscopeYRaw,
                gyroscopeZRaw
        };
    }

    @Override
    public String toString() {
        // For example, raw values 1 to 6 print as ImuSample[1, 2, 3, 4, 5, 6].
        return "ImuSample" + Arrays.toString(toRawArray());
    }
}
