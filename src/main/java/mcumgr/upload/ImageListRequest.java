/*
 * Only passes a retry count and transport to McuManager's constructor and adds no behaviour of its
 * own.
 */
package mcumgr.upload;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.McuMgrTransport;

public final class ImageListRequest extends McuManager {
    // Constructors

    public ImageListRequest(final int retryCount, final McuMgrTransport callback) {
        super(retryCount, callback);
    }
}
