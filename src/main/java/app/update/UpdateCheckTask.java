/*
 * Runs off the UI thread in one of two modes chosen by kind. Kind 0 asks the version endpoint for
 * the latest release. If the server is not ahead, it clears stale downloads; otherwise it saves
 * the info and posts an install-ready prompt or the new-version dialog to the UI thread. Any other
 * kind checks a package already on disk and drops it if it is unreadable, belongs to another
 * package or is not newer. If the package is kept, it rebuilds the release info from saved
 * preferences and posts the install-ready prompt. Kind 0 clears UpdateChecker.checking in its
 * finally block.
 */
package app.update;

import tasks.CallbackRunnable;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.prisaro.mindarena.MainActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台线程检查更新：请求版本接口，或校验本地已下载的更新包。
 */
public final class UpdateCheckTask implements Runnable {

    public final MainActivity activity;
    /**
     * Kind 0 performs the network check; every other value re-validates the package already on
     * disk.
     */
    public final int kind;

    public UpdateCheckTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                MainActivity activity = this.activity;
                AtomicBoolean checking = UpdateChecker.checking;
                try {
                    Uri uri = Uri.parse("https://api.vendor.example/mapi/oa/public/app/update").buildUpon()
                            .appendQueryParameter("productCode", "mindarena")
                            .appendQueryParameter("platform", "ANDROID_TABLET")
                            .appendQueryParameter("tier", "basic")
                            .build();
                    String resp = UpdateChecker.fetchJson(uri.toString());
                    // A null response or a response that fails UpdateInfo.parse ends the check
                    // silently, and the finally block below still clears the checking flag.
                    if (resp == null) return;
                    UpdateInfo info = UpdateInfo.parse(resp);
                    if (info == null) return;
                    int serverCode = info.versionCode;
                    int current = UpdateChecker.getCurrentVersionCode(activity);
                    // Server not ahead, e.g. server 12 and installed 12: the saved package
                    // survives only if it parses and its own version code exceeds 12. Otherwise
                    // both update file locations and the saved preferences are cleared.
                    if (serverCode <= current) {
                        File oldFile = UpdateChecker.getUpdateFile(activity);
                        PackageInfo pi = UpdateChecker.parseArchivePackageInfo(activity, oldFile);
                        if (pi == null || UpdateChecker.getVersionCode(pi) <= current) {
                            UpdateChecker.deleteQuietly(oldFile);
                            File ext = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            UpdateChecker.deleteQuietly(ext == null ? null : new File(ext, "app-update-mindarena-basic-download.apk"));
                            activity.getSharedPreferences("mindarena_app_update", Context.MODE_PRIVATE).edit().clear().apply();
                        }
                        return;
                    }
                    // Saved before any prompt so the on-disk path (kind other than 0) can later
                    // rebuild the same info from these preferences.
                    UpdateChecker.saveUpdateInfo(activity, info);
                    File file = UpdateChecker.getUpdateFile(activity);
                    // A file is reused only if it exists and isValidUpdatePackage accepts it for
                    // serverCode. Anything else is deleted so the dialog path starts from a fresh
                    // download.
                    if (file != null && file.exists()
                            && UpdateChecker.isValidUpdatePackage(activity, file, serverCode)) {
                        UpdateRunner promptTask = new UpdateRunner(activity, file, info, 1);
                        // Both outcomes are posted to the UI thread through CallbackRunnable with
                        // code 2; UpdateRunner kind 1 shows the install-ready dialog,
                        // UpdateDialogTask kind 3 the new-version prompt.
                        activity.runOnUiThread(new CallbackRunnable(2, activity, promptTask));
                    } else {
                        UpdateChecker.deleteQuietly(file);
                        UpdateDialogTask task = new UpdateDialogTask(activity, info, 3);
                        activity.runOnUiThread(new CallbackRunnable(2, activity, task));
                    }
                } catch (Throwable e) {
                    Log.w("UpdateChecker", "版本检查失败（静默忽略）", e);
                } finally {
                    // Cleared in finally so a failed check, or one that returned early, does not
                    // leave the flag set.
                    checking.set(false);
                }
                break;
            default:
                activity = this.activity;
                File file = UpdateChecker.getUpdateFile(activity);
                if (file == null || !file.exists()) return;
                int current = UpdateChecker.getCurrentVersionCode(activity);
                PackageInfo pi = UpdateChecker.parseArchivePackageInfo(activity, file);
                // The package must parse, carry this app's package name and be newer than the
                // installed version; otherwise the package and the saved release info are both
                // dropped.
                if (pi == null
                        || !activity.getPackageName().equals(pi.packageName)
                        || UpdateChecker.getVersionCode(pi) <= current) {
                    UpdateChecker.deleteQuietly(file);
                    activity.getSharedPreferences("mindarena_app_update", Context.MODE_PRIVATE).edit().clear().apply();
                    return;
                }
                int serverCode = UpdateChecker.getVersionCode(pi);
                SharedPreferences sp = activity.getSharedPreferences("mindarena_app_update", Context.MODE_PRIVATE);
                // Missing preferences fall back to the package's own values. For a package with
                // version code 15, that gives version 15 named "15", an empty URL and log, and no
                // forced update.
                int savedVersion = sp.getInt("version_code", serverCode);
                String savedName = sp.getString("version_name", String.valueOf(serverCode));
                String savedUrl = sp.getString("download_url", "");
                String savedLog = sp.getString("change_log", "");
                boolean savedForce = sp.getBoolean("force_update", false);
                UpdateInfo cached = new UpdateInfo(savedVersion, savedName, savedUrl, savedLog, savedForce);
                var tt = new UpdateRunner(activity, file, cached, 0);
                activity.runOnUiThread(new CallbackRunnable(2, activity, tt));
                break;
        }
    }
}
