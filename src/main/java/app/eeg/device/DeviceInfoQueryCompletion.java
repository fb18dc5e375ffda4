/*
 * Finishes a device-info query. It clears both query flags, reports activation with the device and
 * the collected info, then posts an EegTask of kind 11 with that info to the main handler.
 */
package app.eeg.device;

import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.model.DeviceInfo;

import app.eeg.EegTask;

public final class DeviceInfoQueryCompletion implements Runnable {
    public final ZytwEegClient client;

    public DeviceInfoQueryCompletion(ZytwEegClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        DeviceInfo state = client.deviceInfo;
        client.queryInProgress = false;
        client.silentQuery = false;
        client.activationReporter.reportActivation(client.eegDevice, state);
        client.mainHandler.post(new EegTask(client, state, 11, false));
    }
}
