package callbacks;

import com.prisaro.eegsdk.dfu.ZytwDfuCallback;

/**
 * Default DFU callback: every event is ignored.
 */
public final class NoOpDfuCallback implements ZytwDfuCallback {
}
