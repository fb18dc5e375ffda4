package app.devices;

import com.prisaro.eegsdk.model.EegDevice;

import java.util.function.ToIntFunction;

/**
 * Supplies an EegDevice's RSSI as the sort key for publishDevices.
 */
public final class RssiKeyExtractor implements ToIntFunction {
    @Override
    public final int applyAsInt(Object obj) {
        return ((EegDevice) obj).getRssi();
    }
}
