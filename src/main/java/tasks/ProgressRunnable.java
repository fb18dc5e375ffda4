/*
 * Runnable that sets the captured ProgressDialog to the captured progress value when its kind is
 * 2. Other kinds do nothing. Each new progress value needs a new instance.
 */
package tasks;

import android.app.ProgressDialog;

/**
 * 下载进度刷新。
 */
public final class ProgressRunnable implements Runnable {

    public final ProgressDialog dialog;
    public final int progress;
    public final int kind;

    public ProgressRunnable(ProgressDialog dialog, int progress, int kind) {
        this.dialog = dialog;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                dialog.setProgress(progress);
                break;
        }
    }
}
