/*
 * Background step of an update. Kind 1 downloads the package through UpdateChecker and hands the
 * file, which may be null, to an InstallTask run on the UI thread. The downloading flag is cleared
 * whether or not the download throws.
 */
package app.update;

import tasks.CallbackRunnable;

import android.app.ProgressDialog;

import com.prisaro.mindarena.MainActivity;

import java.io.File;

/**
 * 后台下载更新包。
 */
public final class DownloadTask implements Runnable {

    public final MainActivity activity;
    public final UpdateInfo info;
    public final ProgressDialog progressDialog;
    public final int kind;

    public DownloadTask(MainActivity activity, UpdateInfo info, ProgressDialog progressDialog, int kind) {
        this.activity = activity;
        this.info = info;
        this.progressDialog = progressDialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 1 does nothing, and the downloading flag is then not cleared by this
        // task.
        switch (kind) {
            case 1:
                try {
                    // A null file means the download or its check failed; InstallTask shows the
                    // manual-download dialog then.
                    File file = UpdateChecker.downloadApk(activity, info, progressDialog);
                    // The InstallTask goes to the UI thread because it works with the activity and
                    // its progress dialog.
                    activity.runOnUiThread(new CallbackRunnable(2, activity,
                            new InstallTask(progressDialog, file, activity, info)));
                } finally {
                    // Lets a later 立即更新 start another download.
                    UpdateChecker.downloading.set(false);
                }
                break;
        }
    }
}
