package velmerix.upload;

import core.GroupManager;
import core.Transport;

/**
 * Adds nothing to GroupManager; retry count and transport pass straight through.
 */
public final class ImageListRequest extends GroupManager {
    // Constructors

    public ImageListRequest(final int retryCount, final Transport callback) {
        super(retryCount, callback);
    }
}
