/*
 * Condition for one queued characteristic read on ZytwEegClient. canRun returns false without
 * reading when the gatt captured at creation is no longer client.gatt, or when the connect
 * permission check fails. Otherwise it returns readCharacteristic's result. A SecurityException is
 * caught, logged and marked on the GattOperation.
 */
package read;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import app.eeg.device.GattOperation;
import app.eeg.device.OperationCondition;
import com.prisaro.eegsdk.ZytwEegClient;
import permission.PermissionChecker;

/**
 * Starts a queued characteristic read. It refuses a read made for an earlier gatt and returns
 * whether the platform started the read.
 */
public final class CharacteristicReadOperation implements OperationCondition {
    public final ZytwEegClient client;
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final GattOperation operation;

    public CharacteristicReadOperation(ZytwEegClient client, BluetoothGatt gatt,
                                       BluetoothGattCharacteristic characteristic,
                                       GattOperation operation) {
        this.client = client;
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.operation = operation;
    }

    @Override
    public final boolean canRun() {
        // The comparison is by reference: once client.gatt holds another object, a read queued for
        // the earlier one is refused.
        if (gatt != client.gatt || !PermissionChecker.hasPermission(client.appContext)) {
            return false;
        }
        try {
            return gatt.readCharacteristic(characteristic);
        } catch (SecurityException ex) {
            // The flag lets the caller tell a permission failure apart from a plain false returned
            // by the platform.
            operation.permissionDenied = true;
            Log.w("ZytwEegClient", "Bluetooth permission missing while reading characteristic", ex);
            return false;
        }
    }
}
