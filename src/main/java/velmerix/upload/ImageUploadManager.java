package velmerix.upload;

import app.eeg.link.PooledTask;

import app.analysis.filter.MultiCallback;

import ble.CharacteristicInfo;

import logging.AppLogger;
import logging.AppLoggers;

public final class ImageUploadManager extends PooledTask {
    public static final AppLogger log = AppLoggers.forClass(ImageUploadManager.class);
    // Upload state; 0 means no transfer is going on.
    public int state = 0;

    public ImageUploadManager(final CharacteristicInfo manager) {
        super(1, manager);
        new MultiCallback(this, 11);
    }

    /**
     * Resets the upload.
     */
    public static void resetUpload(final ImageUploadManager manager) {
        synchronized (manager) {
            synchronized (manager) {
                int state = manager.state;
                if (state == 0) {
                    log.warn("Image upload is not in progress");
                } else if (state == 2) {
                    log.info("Upload canceled");
                    synchronized (manager) {
                        manager.state = 0;
                    }
                    throw null;
                }
                manager.state = 0;
            }
        }
    }
}
