package callback;

import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.protocol.EegProtocolCodec;

/**
 * Runs when the standard Battery Level read fails or cannot start: asks with the custom command
 * 0x0002 instead.
 */
public final class BatteryReadCallback implements Runnable {
    public final ZytwEegClient client;

    /** Kind 7 is the only kind built. */
    public BatteryReadCallback(ZytwEegClient client, int kind) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.writeCommand(EegProtocolCodec.buildQueryBatteryCommand(), true, null, true);
    }
}
