package battery;

import com.prisaro.eegsdk.ZytwEegClient;

public final class BatteryLevelTask implements Runnable {
    public final ZytwEegClient client;
    public final int percent;
    public final int kind;

    public BatteryLevelTask(ZytwEegClient client, int percent, int kind) {
        this.client = client;
        this.percent = percent;
        this.kind = kind;
    }

    @Override
    public final void run() {
        client.callback.onBattery(percent);
    }
}
