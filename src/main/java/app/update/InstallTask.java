/*
 * Closes the download progress dialog. When a file arrived, it passes the package to
 * UpdateChecker.installApk. Without a file, it shows the manual download dialog with a failure
 * message instead.
 */
package app.update;

import android.app.ProgressDialog;

import com.prisaro.mindarena.MainActivity;

import java.io.File;

/**
 * 安装入口。
 */
public final class InstallTask implements Runnable {

    public final ProgressDialog dialog;
    public final File file;
    public final MainActivity activity;
    public final UpdateInfo info;

    public InstallTask(ProgressDialog dialog, File file, MainActivity activity, UpdateInfo info) {
        this.dialog = dialog;
        this.file = file;
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        // Any failure from dismiss, for example when the dialog's window is already gone, is
        // swallowed so the branch below still runs.
        try { dialog.dismiss(); } catch (Throwable ignored) {}
        if (file != null) {
            UpdateChecker.installApk(activity, file, info);
        } else {
            UpdateChecker.showManualDownloadDialog(activity, info, "更新包下载或校验失败");
        }
    }
}
