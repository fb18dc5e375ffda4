/*
 * Computes the 16-bit CRC that EegFrame and EegFrameParser write and check on every frame. Each
 * byte is processed most-significant bit first against a 16-bit register.
 */
package com.prisaro.eegsdk.protocol;

/**
 * CRC-16/CCITT-FALSE checksum used for EEG frames.
 *
 * <p>Parameters: polynomial {@code 0x1021}, initial value {@code 0xFFFF},
 * no input/output reflection, no final XOR.
 */
public final class Crc16CcittFalse {

    public static int calculate(byte[] data) {
        // A null array passes length 0 here but still fails in the three-argument overload with
        // IllegalArgumentException.
        return calculate(data, 0, data == null ? 0 : data.length);
    }

    public static int calculate(byte[] data, int offset, int length) {
        if (data == null) {
            throw new IllegalArgumentException("data == null");
        }
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new IllegalArgumentException("offset out of range");
        }
        int crc = 0xFFFF;
        int end = offset + length;
        for (int index = offset; index < end; index++) {
            crc ^= ((data[index] & 0xFF) << 8);
            for (int bit = 0; bit < 8; bit++) {
                boolean topBitSet = (crc & 0x8000) != 0;
                // The mask keeps the register at 16 bits. An empty range returns the initial
                // 0xFFFF unchanged.
                crc = (crc << 1) & 0xFFFF;
                if (topBitSet) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
