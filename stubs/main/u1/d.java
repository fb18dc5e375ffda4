// Stands for mcumgr ImageManager as its upload callback sees it: g = its logger, d(manager) = failUpload.
package u1;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.McuMgrTransport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class d extends McuManager {
    public static final Logger g = LoggerFactory.getLogger("ImageManager");

    protected d(McuMgrTransport transport) {
        super(1, transport);
    }

    public static void d(d manager) {
        manager.failUpload();
    }

    public abstract void failUpload();
}
