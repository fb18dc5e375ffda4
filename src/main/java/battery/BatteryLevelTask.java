/*
 * Runnable that passes a stored battery percentage to the client's callback through onBattery; the
 * kind argument is not kept.
 */
package battery;

import com.prisaro.eegsdk.ZytwEegClient;

public final class BatteryLevelTask implements Runnable {
    public final ZytwEegClient client;
    public final int percent;

    /** Kind 2 is the only kind built. */
    public BatteryLevelTask(ZytwEegClient client, int percent, int kind) {
        this.client = client;
        this.percent = percent;
    }

    @Override
    public final void run() {
        client.callback.onBattery(percent);
    }
}
