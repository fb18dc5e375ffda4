/*
 * Holds a player key and a mode fixed at construction, and tests a queued connection request
 * against that key.
 */
package app.devices;

import java.util.function.Predicate;

/**
 * Matches a PendingDevice by key; every mode tests the same equality. Other inputs throw
 * ClassCastException.
 */
public final class DeviceKeyPredicate implements Predicate {
    public final int mode;
    public final int deviceKey;

    /**
     * Arguments come key first, then mode, which is the reverse of the field order.
     */
    public DeviceKeyPredicate(int key, int mode) {
        this.mode = mode;
        this.deviceKey = key;
    }

    @Override
    public final boolean test(Object obj) {
        int mode = this.mode;
        int key = this.deviceKey;
        // The cast runs before the switch, so a wrong input type fails for any mode.
        PendingDevice pendingDevice = (PendingDevice) obj;
        switch (mode) {
            case 0:
                return pendingDevice.key == key;
            case 1:
                return pendingDevice.key == key;
            default:
                return pendingDevice.key == key;
        }
    }
}
