/*
 * Condition for one queued command write. canRun hands the client, the operation and the stored
 * payload to ZytwEegClient.writeWithGatt and returns its result.
 */
package write;

import app.eeg.device.GattOperation;
import app.eeg.device.OperationCondition;
import com.prisaro.eegsdk.ZytwEegClient;

/**
 * Starts a queued command write on the RX characteristic.
 */
public final class GattWriteTask implements OperationCondition {
    public final ZytwEegClient client;
    public final GattOperation operation;
    public final byte[] payload;

    public GattWriteTask(ZytwEegClient client, GattOperation operation, byte[] payload,
                         boolean unused) {
        this.client = client;
        this.operation = operation;
        this.payload = payload;
    }

    @Override
    public final boolean canRun() {
        // As with the queued read, the boolean returned tells the queue whether the write was
        // started.
        return ZytwEegClient.writeWithGatt(client, operation, payload);
    }
}
