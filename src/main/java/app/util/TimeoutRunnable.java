package app.util;

import app.devices.DeviceManager;
import app.devices.DeviceSession;

/**
 * Timers of the device queue: kind 9 ends a scan (owner DeviceManager), kind 10 ends a connect
 * attempt (owner DeviceSession).
 */
public final class TimeoutRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public TimeoutRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9:
                // 12 s scan timeout.
                ((DeviceManager) this.owner).stopScan();
                return;
            default:
                // 20 s connect timeout: ends the attempt as an error before connect ("连接失败"),
                // so the queue moves on.
                ((DeviceSession) this.owner).onError(null);
                return;
        }
    }
}
