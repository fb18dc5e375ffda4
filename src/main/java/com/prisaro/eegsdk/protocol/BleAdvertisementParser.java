package com.prisaro.eegsdk.protocol;

import com.prisaro.eegsdk.model.ScanResponseInfo;

/**
 * Parses minimal BLE <strong>advertisement data</strong> (AD structures) that may appear in a
 * scan record or scan response packet.
 *
 * <p>The parser focuses on detecting the Nordic UART Service UUID in the <em>advertised service
 * list</em> AD types:
 * <ul>
 *   <li>{@code 0x06} – Incomplete List of 128-bit Service UUIDs</li>
 *   <li>{@code 0x07} – Complete List of 128-bit Service UUIDs</li>
 * </ul>
 * UUIDs inside these lists are encoded in <em>little-endian</em> byte order per the BLE core spec.
 * </p>
 */
public final class BleAdvertisementParser {

    /** Nordic UART Service UUID encoded in little-endian (on-air / AD-structure) byte order. */
    public static final byte[] NORDIC_UART_SERVICE_UUID_LE_BYTES = {
            (byte) 0x9E, (byte) 0xCA, (byte) 0xDC, (byte) 0x24, (byte) 0x0E, (byte) 0xE5, (byte) 0xA9, (byte) 0xE0,
            (byte) 0x93, (byte) 0xF3, (byte) 0xA3, (byte) 0xB5, (byte) 0x01, (byte) 0x00, (byte) 0x40, (byte) 0x6E
    };

    /**
     * Parses a raw advertisement / scan-response payload and returns {@link ScanResponseInfo} if the
     * Nordic UART Service UUID is found in the service list; {@code null} otherwise.
     *
     * @param advertisementData Raw AD-structure bytes (advertisement or scan-response packet data).
     * @return parsed info, or {@code null} if the UUID is not present.
     */
    public static ScanResponseInfo parse(byte[] advertisementData) {
        // A null payload is treated as "not found" rather than as an error.
        if (advertisementData == null) {
            return null;
        }
        int offset = 0;
        while (offset < advertisementData.length) {
            // Each AD structure is [length][type][data...]. The length counts the type byte plus
            // the data, so one structure takes length + 1 bytes.
            int length = advertisementData[offset] & 0xFF;
            // A zero length marks the start of padding, so nothing after it is parsed.
            if (length == 0) {
                break;
            }
            int typeOffset = offset + 1;
            int nextOffset = typeOffset + length;
            // A truncated last structure stops parsing instead of reading past the array.
            if (typeOffset >= advertisementData.length || nextOffset > advertisementData.length) {
                break;
            }
            int type = advertisementData[typeOffset] & 0xFF;
            int valueOffset = offset + 2;
            int valueLength = length - 1;
            // Only the 128-bit service UUID lists are searched. Other AD types are stepped over.
            if (type == 0x06 || type == 0x07) {
                if (containsUuid(
                        advertisementData, valueOffset, valueLength,
                        NORDIC_UART_SERVICE_UUID_LE_BYTES)) {
                    return ScanResponseInfo.forNordicUartService();
                }
            }
            offset = nextOffset;
        }
        return null;
    }

    /**
     * Returns true when a whole 16-byte entry equals uuidBytes. Entries are compared only at
     * uuidBytes.length steps from offset, so bytes spanning two entries never match.
     */
    private static boolean containsUuid(
            byte[] data,
            int offset,
            int length,
            byte[] uuidBytes) {
        // A list shorter than one UUID cannot hold a match.
        if (length < uuidBytes.length) {
            return false;
        }
        int end = offset + length;
        // The list holds consecutive 16-byte UUIDs, so step one entry at a time.
        for (int start = offset; start + uuidBytes.length <= end; start += uuidBytes.length) {
            boolean matched = true;
            for (int index = 0; index < uuidBytes.length; index++) {
                if (data[start + index] != uuidBytes[index]) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                return true;
            }
        }
        return false;
    }
}
