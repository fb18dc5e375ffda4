package app.devices;

import com.prisaro.eegsdk.model.EegDevice;

/**
 * Pairs a player key with the device queued for connectNext.
 */
public final class PendingDevice {
    public final int key;
    public final EegDevice device;

    public PendingDevice(int key, EegDevice eegDevice) {
        this.key = key;
        this.device = eegDevice;
    }
}
