/*
 * Finishes a characteristic read that could not start. When reportFailure is set, it reports
 * either a start failure or a missing permission through ErrorReporter on the client's main
 * handler, then runs the operation's completion callback if there is one.
 */
package app.eeg.device;

import android.bluetooth.BluetoothGattCharacteristic;

import permission.PermissionChecker;
import com.prisaro.eegsdk.ZytwEegClient;
import errors.ErrorReporter;

public final class CharacteristicReadTask implements Runnable {
    public final ZytwEegClient client;
    public final boolean reportFailure;
    public final GattOperation operation;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicReadTask(ZytwEegClient client, boolean reportFailure,
                                  GattOperation operation, BluetoothGattCharacteristic characteristic) {
        this.client = client;
        this.reportFailure = reportFailure;
        this.operation = operation;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        if (reportFailure) {
            // The permission error is chosen when the operation already recorded a denial or the
            // checker finds no permission now; only when neither holds is the UUID-specific start
            // failure reported.
            if (!operation.permissionDenied && PermissionChecker.hasPermission(client.appContext)) {
                ErrorReporter.report(client, 7,
                        "Read characteristic failed to start: " + characteristic.getUuid(), null, client.mainHandler);
            } else {
                ErrorReporter.report(client, 2,
                        "Bluetooth connect permission missing", null, client.mainHandler);
            }
        }
        // This runs whether or not an error was reported, so the caller's completion step is never
        // skipped.
        if (operation.onComplete != null) {
            operation.onComplete.run();
        }
    }
}
