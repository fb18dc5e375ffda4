/*
 * Describes one GATT operation: a type code, the connection, the target characteristic and a
 * completion callback. It also has mutable flags that record a permission denial and whether
 * failures should be reported.
 */
package app.eeg.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class GattOperation {
    public final int operationType;
    public final BluetoothGatt gatt;
    /**
     * Not final, unlike the other references, so the target can be replaced after construction.
     */
    public BluetoothGattCharacteristic characteristic;
    public final Runnable onComplete;
    public boolean permissionDenied;
    public boolean reportFailure = true;

    public GattOperation(int operationType, BluetoothGatt gatt,
                         BluetoothGattCharacteristic characteristic, Runnable onComplete) {
        this.operationType = operationType;
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.onComplete = onComplete;
    }
}
