/*
 * Button listener for the dialog shown when an update package is ready. With kind 1 it builds an
 * UpdateRunner of kind 2 from the same activity, APK file and update info, and posts it through
 * UpdateChecker.postToDecorView. Any other kind leaves the click without effect.
 */
package listeners;

import android.content.DialogInterface;

import app.update.UpdateChecker;
import app.update.UpdateInfo;
import app.update.UpdateRunner;

import com.prisaro.mindarena.MainActivity;

import java.io.File;

/**
 * 更新包就绪弹窗的“立即安装”。
 */
public final class InstallClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final File apkFile;
    public final UpdateInfo info;
    public final int kind;

    public InstallClickListener(MainActivity activity, File apkFile, UpdateInfo info, int kind) {
        this.activity = activity;
        this.apkFile = apkFile;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the pressed button are not read; only the kind chosen at construction
        // decides what happens.
        switch (kind) {
            case 1:
                UpdateChecker.postToDecorView(activity, new UpdateRunner(activity, apkFile, info, 2));
                break;
        }
    }
}
