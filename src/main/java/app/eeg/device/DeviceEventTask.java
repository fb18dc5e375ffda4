/*
 * Wraps one device event as a Runnable, so a ZytwEegClient callback call can be handed on and run
 * later. The kind number chooses which of four callback methods receives the device.
 */
package app.eeg.device;

import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.model.EegDevice;

public final class DeviceEventTask implements Runnable {
    public final int kind;
    public final ZytwEegClient client;
    public final EegDevice device;

    public DeviceEventTask(ZytwEegClient client, EegDevice device, int kind) {
        this.kind = kind;
        this.client = client;
        this.device = device;
    }

    @Override
    public void run() {
        // Kind 0 means found, 1 connecting and 2 connected. Any other value, not just 3, goes to
        // onDisconnected.
        if (this.kind == 0) {
            this.client.callback.onDeviceFound(this.device);
        } else if (this.kind == 1) {
            this.client.callback.onConnecting(this.device);
        } else if (this.kind == 2) {
            this.client.callback.onConnected(this.device);
        } else {
            this.client.callback.onDisconnected(this.device);
        }
    }
}
