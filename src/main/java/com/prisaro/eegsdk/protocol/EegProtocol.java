/*
 * Gathers the GATT UUIDs, command codes, payload sizes and scale factors used by the frame and
 * codec classes, and maps sample-rate codes to rates in hertz. A code is an index into
 * SAMPLE_RATES_HZ, so the code range constants and that array must change together.
 */
package com.prisaro.eegsdk.protocol;

import java.util.UUID;

/**
 * BLE protocol constants and sample-rate code conversions.
 */
public final class EegProtocol {

    public static final UUID NORDIC_UART_SERVICE_UUID =
            UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NORDIC_UART_RX_CHARACTERISTIC_UUID =
            UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NORDIC_UART_TX_CHARACTERISTIC_UUID =
            UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID BATTERY_SERVICE_UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION_SERVICE_UUID =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MCUMGR_SERVICE_UUID =
            UUID.fromString("8d53dc1d-1db7-4cd3-868b-8a527460aa84");
    public static final UUID MCUMGR_CHARACTERISTIC_UUID =
            UUID.fromString("da2e7828-fbce-4e01-ae9e-261174997c48");

    public static final int COMMAND_DEVICE_INFO = 0x0000;
    public static final int COMMAND_BATTERY = 0x0002;
    public static final int COMMAND_SAMPLE_RATE = 0x0004;
    /**
     * These four values are the only commands EegFrameParser takes from a stream.
     */
    public static final int COMMAND_EEG_DATA = 0x8000;

    public static final int EEG_DATA_TYPE = 0x5001;
    public static final int IMU_DATA_TYPE = 0x5002;

    /**
     * 238 is a 6-byte upload header (sequence number, data type, data length) plus the 232-byte
     * body. Framed, that makes 244 bytes, equal to MAX_PACKET_SIZE.
     */
    public static final int DATA_UPLOAD_PAYLOAD_LENGTH = 238;
    public static final int DATA_UPLOAD_BODY_LENGTH = 232;
    /**
     * An EEG body holds 1 lead-off byte, 50 raw and 50 reserved 16-bit samples, 10 bytes of band
     * powers and 21 further bytes, 232 in total.
     */
    public static final int EEG_SAMPLE_COUNT = 50;
    public static final int EEG_RESERVED_SAMPLE_COUNT = 50;

    public static final int IMU_SAMPLE_INTERVAL_MS = 10;
    /**
     * 19 samples at 10 ms give the 190 ms frame period. 19 samples × 6 axes × 2 bytes is 228
     * bytes, and 4 reserved bytes fill the 232-byte body.
     */
    public static final int IMU_FRAME_SAMPLE_COUNT = 19;
    public static final int IMU_NOMINAL_FRAME_PERIOD_MS = 190;
    public static final int IMU_AXIS_COUNT = 6;
    public static final int IMU_SAMPLE_RATE_HZ = 100;

    public static final int IMU_ACCELEROMETER_FULL_SCALE_G = 4;
    /**
     * A raw reading times this factor gives g. 32767 × 0.000122 ≈ 4.0, which matches the 4 g full
     * scale.
     */
    public static final double IMU_ACCELEROMETER_G_PER_LSB = 0.000122d;
    public static final int IMU_GYROSCOPE_FULL_SCALE_DPS = 2000;
    public static final double IMU_GYROSCOPE_DPS_PER_LSB = 0.07d;
    /**
     * Microvolts per raw EEG count: a raw value of 1000 becomes 99.0.
     */
    public static final double EEG_UV_SCALE = 0.099d;

    public static final int MAX_PACKET_SIZE = 244;

    public static final int[] SAMPLE_RATES_HZ = {
            125, 250, 500, 1000, 2000, 4000, 8000
    };

    public static final int SAMPLE_RATE_CODE_MIN = 0;
    public static final int SAMPLE_RATE_CODE_MAX = 6;

    /**
     * These three are the only status values parseSampleRateResponse accepts.
     */
    public static final int SAMPLE_RATE_RESULT_SUCCESS = 0;
    public static final int SAMPLE_RATE_RESULT_INVALID_RATE = 1;
    public static final int SAMPLE_RATE_RESULT_BUSY_OR_FAILED = 2;

    public static boolean isValidSampleRateCode(int code) {
        return code >= SAMPLE_RATE_CODE_MIN && code <= SAMPLE_RATE_CODE_MAX;
    }

    public static int sampleRateCodeToHz(int code) {
        if (!isValidSampleRateCode(code)) {
            throw new IllegalArgumentException("Unsupported sample rate code: " + code);
        }
        return SAMPLE_RATES_HZ[code];
    }

    /**
     * A linear search that returns the index: 1000 Hz gives code 3. Rates not in the table throw
     * IllegalArgumentException.
     */
    public static int sampleRateHzToCode(int hz) {
        for (int index = 0; index < SAMPLE_RATES_HZ.length; index++) {
            if (SAMPLE_RATES_HZ[index] == hz) {
                return index;
            }
        }
        throw new IllegalArgumentException("Unsupported sample rate: " + hz + " Hz");
    }
}
