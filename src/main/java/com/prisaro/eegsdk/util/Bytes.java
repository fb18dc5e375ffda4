/*
 * Reads and writes little-endian integers in byte arrays and formats bytes as space-separated
 * uppercase hex. Each reader and writer calls checkRange first, so a null array or an
 * out-of-bounds window throws IllegalArgumentException.
 */
package com.prisaro.eegsdk.util;

import java.util.Locale;

/** 小端字节读写与十六进制工具。 */
public final class Bytes {

    /** 校验 [offset, offset+length) 是否落在 data 内，越界抛出。 */
    public static void checkRange(byte[] data, int offset, int length) {
        if (data == null) {
            throw new IllegalArgumentException("data == null");
        }
        // An empty window at the very end passes: offset 4 with length 0 on a 4-byte array is
        // accepted.
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new IllegalArgumentException("offset out of range");
        }
    }

    public static int readUInt8(byte[] data, int offset) {
        checkRange(data, offset, 1);
        return data[offset] & 0xFF;
    }

    public static int readUInt16Le(byte[] data, int offset) {
        checkRange(data, offset, 2);
        // Low byte comes first: bytes 0x34 0x12 give 0x1234 = 4660. Masking each byte with 0xFF
        // stops sign extension.
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    /** 有符号 16-bit 小端。 */
    public static short readInt16Le(byte[] data, int offset) {
        // Narrowing keeps the low 16 bits, so 0xFFFE (65534) becomes -2.
        return (short) readUInt16Le(data, offset);
    }

    public static void writeUInt16Le(byte[] out, int offset, int value) {
        checkRange(out, offset, 2);
        // Only the low 16 bits of value are stored: 0x12345 writes 0x45 and then 0x23.
        out[offset] = (byte) (value & 0xFF);
        out[offset + 1] = (byte) ((value >> 8) & 0xFF);
    }

    /** 字节序列转以空格分隔的大写十六进制字符串。 */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            int b = data[i] & 0xFF;
            // toHexString gives a single digit below 0x10, so a zero is prefixed: 0x0A becomes
            // "0A".
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b).toUpperCase(Locale.ROOT));
        }
        return sb.toString();
    }
}
