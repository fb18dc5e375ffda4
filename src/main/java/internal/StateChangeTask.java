package internal;

import com.prisaro.eegsdk.dfu.DfuState;
import com.prisaro.eegsdk.dfu.ZytwDfuCallback;

/**
 * Posted by ZytwDfuManager.setState: reports the change, then onCompleted or onCanceled when the
 * session ended that way.
 */
public final class StateChangeTask implements Runnable {
    public final ZytwDfuCallback target;
    public final DfuState from;
    public final DfuState to;

    public StateChangeTask(ZytwDfuCallback target, DfuState from, DfuState to) {
        this.target = target;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        target.onStateChanged(from, to);
        if (to == DfuState.COMPLETED) {
            target.onCompleted();
        } else if (to == DfuState.CANCELED) {
            target.onCanceled();
        }
    }
}
