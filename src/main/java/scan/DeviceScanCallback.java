package scan;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each Bluetooth device found during a scan, together with its signal strength.
 */
public interface DeviceScanCallback {
    /**
     * Called when a Bluetooth device is discovered.
     *
     * @param device the Bluetooth device found
     * @param rssi   signal strength indicator
     */
    void onDeviceDiscovered(BluetoothDevice device, int rssi);
}
