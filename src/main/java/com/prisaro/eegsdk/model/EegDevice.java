/*
 * Describes one Bluetooth device found by a scan: the Android BluetoothDevice, its name, address,
 * optional scan-response info and RSSI, all stored as given. Two checks classify it.
 * isProtocolMatched is true only when scan-response info exists and reports the Nordic UART
 * Service. isLikelyEegDevice also accepts a name that contains "LC_EEG" in any letter case.
 */
package com.prisaro.eegsdk.model;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

public final class EegDevice {

    public final BluetoothDevice bluetoothDevice;
    public final String name;
    public final String address;
    public final ScanResponseInfo scanResponseInfo;
    public final int rssi;

    public EegDevice(BluetoothDevice bluetoothDevice,
                     String name,
                     String address,
                     ScanResponseInfo scanResponseInfo,
                     int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = name;
        this.address = address;
        this.scanResponseInfo = scanResponseInfo;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public ScanResponseInfo getScanResponseInfo() {
        return scanResponseInfo;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isProtocolMatched() {
        // A device with no scan-response info is never protocol-matched.
        return scanResponseInfo != null && scanResponseInfo.hasNordicUartService();
    }

    public boolean isLikelyEegDevice() {
        if (isProtocolMatched()) {
            return true;
        }
        // When the protocol does not match, a null name means the device is not accepted.
        if (name == null) {
            return false;
        }
        // Locale.ROOT keeps case folding independent of the device locale, so "my_lc_eeg_01"
        // becomes "MY_LC_EEG_01" and matches anywhere in the name.
        return name.toUpperCase(Locale.ROOT).contains("LC_EEG");
    }
}
