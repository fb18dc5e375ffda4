/*
 * Runs on the UI thread. Kinds 0 and 1 show the install-ready dialog for apkFile, and any other
 * kind starts installation directly. UpdateCheckTask passes 0 from its on-disk check and 1 from
 * its network check; both behave the same here.
 */
package app.update;

import com.prisaro.mindarena.MainActivity;

import java.io.File;

/**
 * 主线程提示或安装。
 */
public final class UpdateRunner implements Runnable {

    public final MainActivity activity;
    public final File apkFile;
    public final UpdateInfo info;
    public final int kind;

    public UpdateRunner(MainActivity activity, File apkFile, UpdateInfo info, int kind) {
        this.activity = activity;
        this.apkFile = apkFile;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                UpdateChecker.showInstallReadyDialog(activity, apkFile, info);
                break;
            case 1:
                UpdateChecker.showInstallReadyDialog(activity, apkFile, info);
                break;
            default:
                UpdateChecker.installApk(activity, apkFile, info);
                break;
        }
    }
}
