/*
 * Keeps the state of an image-group upload over a BLE transport and lets callers reset it;
 * resetUpload holds the manager's monitor while it reads state, logs according to its value, and
 * leaves state at 0 on every path.
 */
package mcumgr.upload;

import app.eeg.link.TransferManager;

import mcumgr.MultiCallback;

import io.runtime.mcumgr.ble.McuMgrBleTransport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ImageUploadManager extends TransferManager {
    public static final Logger log = LoggerFactory.getLogger(ImageUploadManager.class);
    // Upload state; 0 means no transfer is going on.
    public int state = 0;

    public ImageUploadManager(final McuMgrBleTransport transport) {
        super(GROUP_IMAGE, transport);
        new MultiCallback(this, 11);
    }

    /**
     * Resets the upload.
     */
    public static void resetUpload(final ImageUploadManager manager) {
        synchronized (manager) {
            synchronized (manager) {
                // State 0 only warns, state 2 logs a cancellation, and any other value is cleared
                // without logging.
                int state = manager.state;
                if (state == 0) {
                    log.warn("Image upload is not in progress");
                } else if (state == 2) {
                    log.info("Upload canceled");
                    synchronized (manager) {
                        manager.state = 0;
                    }
                    return;
                }
                manager.state = 0;
            }
        }
    }
}
