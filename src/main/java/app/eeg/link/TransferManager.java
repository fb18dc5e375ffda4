/*
 * Abstract McuManager for one command group and transport. It also holds an executor field that is
 * set only after construction.
 */
package app.eeg.link;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.McuMgrTransport;

import java.util.concurrent.ExecutorService;

public abstract class TransferManager extends McuManager {

    /**
     * Null until assigned after construction.
     */
    public ExecutorService executor;

    public TransferManager(int groupId, McuMgrTransport transport) {
        super(groupId, transport);
    }
}
