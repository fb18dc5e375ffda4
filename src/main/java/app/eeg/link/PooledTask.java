package app.eeg.link;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.McuMgrTransport;

import java.util.concurrent.ExecutorService;

public abstract class PooledTask extends McuManager {

    /**
     * Null until assigned after construction.
     */
    public ExecutorService executor;

    public PooledTask(int totalLength, McuMgrTransport config) {
        super(totalLength, config);
    }
}
