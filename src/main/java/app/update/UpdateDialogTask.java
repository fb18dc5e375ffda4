/*
 * Runs on the UI thread, choosing by kind. Kind 0 starts the download behind a progress dialog,
 * and kinds 1 and 2 show the manual download dialog with or without a reason. Any other kind shows
 * the new-version prompt, whose update button leads back to kind 0 through UpdateClickListener
 * kind 4. The prompt respects the forced-update flag by omitting its dismiss button.
 */
package app.update;

import android.app.ProgressDialog;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.prisaro.mindarena.MainActivity;

/**
 * 主线程弹窗入口。
 */
public final class UpdateDialogTask implements Runnable {

    public final MainActivity activity;
    public final UpdateInfo info;
    public final int kind;

    public UpdateDialogTask(MainActivity activity, UpdateInfo info, int kind) {
        this.activity = activity;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // compareAndSet checks and claims the downloading flag in one step, so a second
                // tap while a download runs, or a destroyed activity, starts nothing.
                if (!UpdateChecker.isActivityAlive(activity) || !UpdateChecker.downloading.compareAndSet(false, true)) return;
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("正在下载更新");
                progressDialog.setMessage("请稍候…");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                // Not cancelable; the dialog is handed to DownloadTask on UpdateChecker.EXECUTOR
                // along with the release info.
                progressDialog.setCancelable(false);
                progressDialog.show();
                UpdateChecker.EXECUTOR.execute(new DownloadTask(activity, info, progressDialog, 1));
                break;
            case 1:
                UpdateChecker.showManualDownloadDialog(activity, info, "无法打开安装权限设置");
                break;
            case 2:
                UpdateChecker.showManualDownloadDialog(activity, info, null);
                break;
            default:
                // 发现新版本
                String changeLog = info.changeLog;
                MainActivity activity = this.activity;
                // The prompt is shown only when UpdateChecker.tryBeginPrompt succeeds; otherwise
                // the task ends without a dialog.
                if (!UpdateChecker.tryBeginPrompt(activity)) return;
                boolean forceUpdate = info.forceUpdate;
                // An empty change log falls back to a fixed default message.
                String message = TextUtils.isEmpty(changeLog) ? "修复已知问题，优化使用体验。" : changeLog;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                String title = "发现新版本 " + info.versionName;
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("立即更新", new UpdateClickListener(activity, info, 4));
                // Forced updates get no dismiss button, and applyDialogOptions receives the same
                // flag.
                if (!forceUpdate) builder.setNegativeButton("暂不更新", null);
                AlertDialog dialog = builder.create();
                UpdateChecker.applyDialogOptions(dialog, forceUpdate);
                dialog.show();
                break;
        }
    }
}
