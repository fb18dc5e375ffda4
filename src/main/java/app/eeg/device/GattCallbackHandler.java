/*
 * Turns Android GATT callbacks into steps of the ZytwEegClient connection. On connect it resets
 * shared state and asks for an MTU of 247. An MTU of at least that lets service discovery begin,
 * and a successful discovery is handed to the client. Read and write results are matched against
 * the current operation of the client's GattOperationQueue and then completed. Notifications are
 * passed to handleNotify. Successful writes to the client config descriptor lower the pending
 * count and let sampling start.
 */
package app.eeg.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import permission.PermissionChecker;
import errors.ErrorReporter;
import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.model.DeviceInfo;
import com.prisaro.eegsdk.protocol.EegProtocol;
import com.prisaro.eegsdk.protocol.EegProtocolCodec;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GattCallbackHandler extends BluetoothGattCallback {
    private static final String TAG = "ZytwEegClient";

    public final ZytwEegClient client;

    public GattCallbackHandler(ZytwEegClient client) {
        this.client = client;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Each callback first checks that it came from the client's current BluetoothGatt.
        // Callbacks from an earlier connection are ignored so they can't change the state of the
        // new one.
        if (gatt != this.client.gatt) {
            Log.w(TAG, "Ignoring connection callback from an obsolete GATT");
            return;
        }
        Log.d(TAG, "onConnectionStateChange(): status=" + status + " newState=" + newState);
        // A failed status is handled as an error before newState is read, even when the new state
        // is a disconnect.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.client.handleGattError(gatt, 7, "GATT status: " + status);
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // State from the last session is cleared before the MTU request. The queue is changed
            // under its own lock because the read and write callbacks read its current operation
            // under that same lock.
            this.client.servicesReady = false;
            GattOperationQueue queue = this.client.gattQueue;
            synchronized (queue) {
                queue.active = true;
                queue.clear();
            }
            this.client.frameParser.reset();
            this.client.servicesDiscoveryStarted = false;
            if (!PermissionChecker.hasPermission(this.client.appContext)) {
                this.client.handleGattError(gatt, 2, "Bluetooth connect permission missing");
                return;
            }
            // Connection setup continues in onMtuChanged. If requestMtu returns false, no callback
            // comes, so that is reported as an error right away.
            boolean requested;
            try {
                requested = gatt.requestMtu(247);
            } catch (SecurityException e) {
                this.client.handleGattError(gatt, 2, "Bluetooth connect permission missing while requesting MTU");
                return;
            }
            Log.d(TAG, "onConnectionStateChange(): requestMtu(247)=" + requested);
            if (!requested) {
                this.client.handleGattError(gatt, 7, "Unable to request required MTU 247");
            }
            return;
        }
        // Only connected and disconnected are acted on, and other states pass through.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.client.resetConnection(gatt, false);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (gatt != this.client.gatt) {
            return;
        }
        Log.d(TAG, "onMtuChanged(): mtu=" + mtu + " status=" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.client.handleGattError(gatt, 7, "MTU update failed: " + status);
            return;
        }
        // The MTU must be at least 247. For example, 185 stops the connection with an error, while
        // 247 or more goes on to service discovery.
        if (mtu < 247) {
            this.client.handleGattError(gatt, 7, "Negotiated MTU " + mtu + " is below required 247");
            return;
        }
        ZytwEegClient.discoverServicesIfNeeded(this.client, gatt);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != this.client.gatt) {
            return;
        }
        Log.d(TAG, "onServicesDiscovered(): status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            ZytwEegClient.handleServicesDiscovered(this.client, gatt);
            return;
        }
        this.client.handleGattError(gatt, 7, "Discover services failed: " + status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The older callback has no value argument, so the value is taken from the characteristic.
        // A null characteristic passes null here and is then dropped by the first check.
        this.handleCharacteristicRead(gatt, characteristic, characteristic == null ? null : characteristic.getValue(), status, "pre-API33");
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        this.handleCharacteristicRead(gatt, characteristic, value, status, "API33");
    }

    public void handleCharacteristicRead(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic,
            byte[] value,
            int status,
            String apiLabel
    ) {
        if (gatt != this.client.gatt || characteristic == null) {
            return;
        }
        Log.i(TAG, "onCharacteristicRead(" + apiLabel + "): uuid=" + characteristic.getUuid()
                + " status=" + status + " bytes=" + (value == null ? 0 : value.length));
        GattOperationQueue queue = this.client.gattQueue;
        GattOperation operation;
        synchronized (queue) {
            // Only a snapshot of the current operation is taken under the lock. The checks and
            // work below run after the lock is released.
            QueuedOperation current = queue.current;
            operation = current == null ? null : current.operation;
        }
        // Operation type 1 is a characteristic read.
        if (operation == null
                || operation.operationType != 1
                || operation.gatt != gatt
                || operation.characteristic != characteristic) {
            Log.w(TAG, "Ignoring unexpected characteristic read callback");
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UUID uuid = characteristic.getUuid();
            if (uuid.equals(EegProtocol.BATTERY_LEVEL_UUID)) {
                // If handleBatteryLevel returns false, the standard read is not used, and a
                // battery query command built by EegProtocolCodec is written instead.
                if (!this.client.handleBatteryLevel(value, "read")) {
                    Log.i(TAG, "queryBattery(): using custom command 0x0002");
                    this.client.writeCommand(EegProtocolCodec.buildQueryBatteryCommand(), true, null, true);
                }
            } else if (value == null) {
                // A successful read with no bytes stores nothing. It moves on to the next
                // device-info read only if the client still finds a characteristic with this UUID.
                if (this.client.getCharacteristicByUuid(uuid) != null) {
                    ZytwEegClient.readNextDeviceInfo(this.client, uuid);
                }
            } else {
                // DeviceInfo is created when the first device-info value arrives, and later reads
                // fill in the same object.
                if (this.client.deviceInfo == null) {
                    this.client.deviceInfo = new DeviceInfo(false, 0);
                }
                // The bytes are decoded as UTF-8 and trimmed, for example "1.2 " is stored as
                // "1.2".
                String rawValue = new String(value, StandardCharsets.UTF_8).trim();
                // Each known UUID stores its field and then calls readNextDeviceInfo with that
                // UUID, which chains the reads. An unknown UUID stores nothing and starts no next
                // read.
                if (uuid.equals(ZytwEegClient.HARDWARE_REVISION_UUID)) {
                    this.client.deviceInfo.setHardwareRevision(rawValue);
                    ZytwEegClient.readNextDeviceInfo(this.client, uuid);
                } else if (uuid.equals(ZytwEegClient.FIRMWARE_REVISION_UUID)) {
                    this.client.deviceInfo.setFirmwareRevision(rawValue);
                    ZytwEegClient.readNextDeviceInfo(this.client, uuid);
                } else if (uuid.equals(ZytwEegClient.SOFTWARE_REVISION_UUID)) {
                    this.client.deviceInfo.setSoftwareRevision(rawValue);
                    ZytwEegClient.readNextDeviceInfo(this.client, uuid);
                } else if (uuid.equals(ZytwEegClient.MANUFACTURER_NAME_UUID)) {
                    this.client.deviceInfo.setManufacturerName(rawValue);
                    ZytwEegClient.readNextDeviceInfo(this.client, uuid);
                } else if (uuid.equals(ZytwEegClient.MODEL_NUMBER_UUID)) {
                    this.client.deviceInfo.setModelNumber(rawValue);
                    ZytwEegClient.readNextDeviceInfo(this.client, uuid);
                } else if (uuid.equals(ZytwEegClient.SERIAL_NUMBER_UUID)) {
                    this.client.deviceInfo.setSerialNumber(rawValue);
                    ZytwEegClient.readNextDeviceInfo(this.client, uuid);
                }
            }
        } else {
            // On a failed read the error is reported only if the operation asked for it.
            // onComplete runs only on this failure path.
            if (operation.reportFailure) {
                ErrorReporter.report(this.client, 7, "GATT read error for " + characteristic.getUuid() + ": " + status, null, this.client.mainHandler);
            }
            if (operation.onComplete != null) {
                operation.onComplete.run();
            }
        }
        // Every matched read is completed here, whatever its status.
        this.client.gattQueue.completeOperation(operation);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (gatt != this.client.gatt || characteristic == null) {
            return;
        }
        Log.i(TAG, "onCharacteristicWrite(): uuid=" + characteristic.getUuid()
                + " status=" + status
                + (status == 3 ? " (WRITE_NOT_PERMITTED)" : ""));
        GattOperationQueue queue = this.client.gattQueue;
        GattOperation operation;
        synchronized (queue) {
            QueuedOperation current = queue.current;
            operation = current == null ? null : current.operation;
        }
        // Operation type 2 is a characteristic write.
        if (operation == null
                || operation.operationType != 2
                || operation.gatt != gatt
                || operation.characteristic != characteristic) {
            Log.w(TAG, "Ignoring unexpected characteristic write callback");
            return;
        }
        // A successful write only completes the operation. A failed one reports error code 5 if
        // reportFailure is set and runs onComplete.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (operation.reportFailure) {
                ErrorReporter.report(this.client, 5, "GATT Write Error: " + status, null, this.client.mainHandler);
            }
            if (operation.onComplete != null) {
                operation.onComplete.run();
            }
        }
        this.client.gattQueue.completeOperation(operation);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt != this.client.gatt || characteristic == null) {
            return;
        }
        ZytwEegClient.handleNotify(this.client, characteristic, value);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt != this.client.gatt || characteristic == null) {
            return;
        }
        ZytwEegClient.handleNotify(this.client, characteristic, characteristic.getValue());
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (gatt != this.client.gatt || descriptor == null) {
            return;
        }
        Log.i(TAG, "onDescriptorWrite(): uuid=" + descriptor.getUuid() + " status=" + status);
        // Only writes to the client characteristic config descriptor count toward
        // pendingDescriptorWrites.
        if (!descriptor.getUuid().equals(EegProtocol.CLIENT_CHARACTERISTIC_CONFIG_UUID)) {
            return;
        }
        // The count stops at zero, so an extra callback can't make it negative.
        if (this.client.pendingDescriptorWrites > 0) {
            this.client.pendingDescriptorWrites--;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // samplingPending is cleared before the error is handled, so a later successful write
            // does not start sampling.
            this.client.samplingPending = false;
            this.client.handleGattError(gatt, 7, "Enable notify descriptor write status: " + status);
            return;
        }
        // startSamplingIfReady is called after every successful config write.
        this.client.startSamplingIfReady();
    }
}
