// Stands for mcumgr ImageManager as its upload callback sees it: LOG = its logger,
// failUpload(manager) = its private failUpload.
package mcumgr;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.McuMgrTransport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImageManager extends McuManager {
    public static final Logger LOG = LoggerFactory.getLogger("ImageManager");

    protected ImageManager(McuMgrTransport transport) {
        super(GROUP_IMAGE, transport);
    }

    public static void failUpload(ImageManager manager) {
        manager.failUpload();
    }

    public abstract void failUpload();
}
