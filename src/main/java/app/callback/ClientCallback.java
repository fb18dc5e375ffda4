package app.callback;

import com.prisaro.eegsdk.ZytwEegCallback;
import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.eegsdk.model.EegError;
import com.prisaro.mindarena.MainActivity;

import app.devices.DeviceManager;

import dialog.TipDialog;

/**
 * Callback of the scan-only client: LC_EEG devices go to the picker list, scan errors to its
 * status line.
 */
public final class ClientCallback implements ZytwEegCallback {
    public final DeviceManager manager;
    public final MainActivity activity;

    /** Kind 10 is the only kind built; flag is unused. */
    public ClientCallback(DeviceManager deviceManager, MainActivity activity, int kind, boolean flag) {
        this.manager = deviceManager;
        this.activity = activity;
    }

    @Override
    public final void onDeviceFound(EegDevice eegDevice) {
        // The SDK scans without a filter; other advertisers are dropped here.
        if (!eegDevice.isLikelyEegDevice()) {
            return;
        }
        DeviceManager deviceManager = this.manager;
        deviceManager.scannedDevices.put(eegDevice.getAddress(), eegDevice);
        deviceManager.publishDevices();
    }

    @Override
    public final void onError(EegError eegError) {
        // The scan did not start or failed, so its 12 s timer is dropped with the busy status.
        this.manager.handler.removeCallbacks(this.manager.scanTimeout);
        TipDialog tipDialog = this.activity.tipDialog;
        if (tipDialog != null) {
            tipDialog.showStatus(DeviceManager.errorMessage(eegError), false);
        }
    }
}
