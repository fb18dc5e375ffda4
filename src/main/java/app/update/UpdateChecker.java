/*
 * Checks for, downloads, verifies and installs app update packages, and shows the update dialogs
 * around these steps. fetchJson reads the version endpoint over HTTPS. downloadApk streams the
 * package to a temporary file in the app-specific Downloads folder, posts progress to the UI
 * thread, checks the archive with isValidUpdatePackage and renames it to the fixed update file.
 * installApk checks that file again and starts the system installer through FileProvider, asking
 * for install permission first if needed. Failures fall back to showManualDownloadDialog. The
 * static flags are shared across the app: installPrompting lets only one update dialog claim the
 * screen, through tryBeginPrompt.
 */
package app.update;

import tasks.CallbackRunnable;
import tasks.ProgressRunnable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.prisaro.mindarena.MainActivity;

import listeners.InstallClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Declared abstract with only static members, so it is a holder of update helpers and cannot be
 * instantiated directly.
 */
public abstract class UpdateChecker {
    /**
     * Shared single-thread executor: tasks submitted to it run one at a time, in submission order,
     * off the UI thread.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public static final AtomicBoolean downloading = new AtomicBoolean(false);
    public static final AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * True while an update dialog holds the screen; tryBeginPrompt sets it and postToDecorView
     * clears it.
     */
    public static final AtomicBoolean installPrompting = new AtomicBoolean(false);

    // Only one update prompt may be shown at a time
    public static boolean tryBeginPrompt(MainActivity activity) {
        // Liveness is checked first, so a finishing activity never claims the flag. compareAndSet
        // lets only one of two racing callers win, and a caller that gets false must show nothing.
        return isActivityAlive(activity) && installPrompting.compareAndSet(false, true);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void postToDecorView(Activity activity, Runnable runnable) {
        if (isActivityAlive(activity)) {
            // Callers are update-dialog buttons: their dialog is closing, and its dismiss listener
            // would free the prompt lock only after the posted step has run.
            installPrompting.set(false);
            // post defers the runnable to a later pass of the UI loop, after the current click and
            // dialog dismissal finish. For a dead activity the runnable is dropped and the flag is
            // left unchanged.
            activity.getWindow().getDecorView().post(runnable);
        }
    }

    public static void applyDialogOptions(AlertDialog dialog, boolean forceUpdate) {
        // A forced update cannot be dismissed by the back key or an outside tap, so the user
        // leaves only through a button.
        dialog.setCancelable(!forceUpdate);
        dialog.setCanceledOnTouchOutside(!forceUpdate);
        dialog.setOnDismissListener(new UpdateDismissListener());
    }

    public static boolean isValidUpdatePackage(MainActivity activity, File apkFile,
                                               int minimumVersionCode) {
        PackageInfo packageInfo = parseArchivePackageInfo(activity, apkFile);
        // Example: installed code 40 and minimum 42; an archive with code 42 passes, 41 fails the
        // minimum, and an archive with another package name or one that fails to parse fails
        // outright.
        return packageInfo != null
                && activity.getPackageName().equals(packageInfo.packageName)
                && getVersionCode(packageInfo) >= minimumVersionCode
                && getVersionCode(packageInfo) > getCurrentVersionCode(activity);
    }

    public static PackageInfo parseArchivePackageInfo(MainActivity activity, File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }

        try {
            // Flags 0 read only basic package fields; any exception, such as a corrupt archive,
            // yields null.
            return activity.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        } catch (Throwable error) {
            Log.w("UpdateChecker", "无法解析更新包", error);
            return null;
        }
    }

    public static void deleteQuietly(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        // A failed delete is only logged; callers carry on regardless.
        if (!file.delete()) {
            Log.w("UpdateChecker", "无法删除文件：" + file.getAbsolutePath());
        }
    }

    public static File downloadApk(MainActivity activity, UpdateInfo updateInfo,
                                   ProgressDialog progressDialog) {
        String downloadUrl = updateInfo.downloadUrl;
        // The URL is rejected before anything touches the disk.
        if (!isHttpsUrl(downloadUrl)) {
            Log.e("UpdateChecker", "拒绝下载非 HTTPS 更新包");
            return null;
        }

        File targetFile = getUpdateFile(activity);
        File downloadDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A separate temporary name means a partial or rejected download never overwrites the
        // ready file at the getUpdateFile path.
        File temporaryFile = downloadDirectory == null
                ? null
                : new File(downloadDirectory, "app-update-mindarena-basic-download.apk");
        if (targetFile == null || temporaryFile == null) {
            return null;
        }
        // Clears leftovers from an earlier failed attempt.
        deleteQuietly(temporaryFile);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // Allows 15 seconds to connect and 30 seconds for each read.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getURL is read after the response arrives, so it reflects any redirect that was
            // followed.
            if (!isHttpsUrl(connection.getURL().toString())) {
                return null;
            }

            // This is -1 when the server sends no length; progress is then never posted.
            long totalSize = connection.getContentLengthLong();
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 BufferedOutputStream output = new BufferedOutputStream(
                         new FileOutputStream(temporaryFile))) {
                byte[] buffer = new byte[8192];
                long downloadedSize = 0L;
                int readSize;
                while ((readSize = input.read(buffer)) != -1) {
                    output.write(buffer, 0, readSize);
                    downloadedSize += readSize;
                    if (totalSize > 0) {
                        // Example: 3,000,000 of 12,000,000 bytes gives 25. Long arithmetic avoids
                        // overflow, and min caps the value at 100 if the server sends more than it
                        // announced.
                        int progress = (int) Math.min(100, downloadedSize * 100 / totalSize);
                        // A progress update is posted after every read, so roughly one per 8 KB
                        // chunk.
                        activity.runOnUiThread(new CallbackRunnable(2, activity,
                                new ProgressRunnable(progressDialog, progress, 2)));
                    }
                }
                output.flush();
            }

            // The archive must meet the server-declared version code, be newer than the installed
            // app and carry this app's package name.
            if (!isValidUpdatePackage(activity, temporaryFile, updateInfo.versionCode)) {
                Log.e("UpdateChecker", "下载的 APK 包名或版本号不符合要求");
                deleteQuietly(temporaryFile);
                return null;
            }

            // The old ready file is removed first, because renameTo can fail when the target
            // exists.
            deleteQuietly(targetFile);
            if (!temporaryFile.renameTo(targetFile)) {
                Log.e("UpdateChecker", "无法将临时更新包移入待安装位置");
                deleteQuietly(temporaryFile);
                return null;
            }

            return targetFile;
        } catch (Throwable error) {
            Log.e("UpdateChecker", "下载 APK 失败", error);
            deleteQuietly(temporaryFile);
            return null;
        } finally {
            // The connection is released on every path, including early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean isHttpsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // Both checks are required: a URL such as "https:foo" has the scheme but no host, so it is
        // rejected.
        return "https".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Returns the body as UTF-8 text, or null on a non-200 status, a non-HTTPS final URL or any
     * exception.
     */
    public static String fetchJson(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Shorter timeouts than the download, because the version response is small.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("UpdateChecker", "版本接口返回 HTTP " + connection.getResponseCode());
                return null;
            }

            if (!isHttpsUrl(connection.getURL().toString())) {
                Log.w("UpdateChecker", "版本接口重定向到非 HTTPS 地址");
                return null;
            }

            try (InputStream input = new BufferedInputStream(connection.getInputStream())) {
                byte[] buffer = new byte[4096];
                // Decode once at the end so multi-byte characters split across reads stay intact
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int read;
                while ((read = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Throwable error) {
            Log.w("UpdateChecker", "fetchJson failed", error);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Falls back to 0, so any archive with a positive code then counts as newer.
     */
    public static int getCurrentVersionCode(MainActivity activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            return getVersionCode(info);
        } catch (Throwable error) {
            Log.w("UpdateChecker", "无法读取当前版本号", error);
            return 0;
        }
    }

    public static void installApk(MainActivity activity, File apkFile, UpdateInfo updateInfo) {
        if (!isActivityAlive(activity)
                || !isValidUpdatePackage(activity, apkFile, getCurrentVersionCode(activity) + 1)) {
            // The rejected file is removed so it is not offered again.
            deleteQuietly(apkFile);
            showManualDownloadDialog(activity, updateInfo, "更新包校验失败");
            return;
        }

        // Without permission to request installs, a prompt is shown instead of the installer.
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            // Another update dialog is already showing, so this request is dropped silently.
            if (!tryBeginPrompt(activity)) {
                return;
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle("需要安装权限");
            builder.setMessage("请在系统设置中允许本应用安装更新包，授权后返回应用即可继续安装。");
            builder.setPositiveButton("去设置", new UpdateClickListener(activity, updateInfo, 0));
            builder.setNegativeButton("手动下载", new UpdateClickListener(activity, updateInfo, 1));
            AlertDialog dialog = builder.create();
            applyDialogOptions(dialog, updateInfo.forceUpdate);
            dialog.show();
            return;
        }

        try {
            // getUriForFile throws if the authority has no matching provider or the file lies
            // outside its configured paths; the catch below turns that into the manual download
            // dialog.
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    apkFile
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK lets it start
            // as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Throwable error) {
            Log.e("UpdateChecker", "安装 APK 失败", error);
            showManualDownloadDialog(activity, updateInfo, "无法打开系统安装器");
        }
    }

    public static void saveUpdateInfo(MainActivity activity, UpdateInfo updateInfo) {
        // apply() writes asynchronously and overwrites the previous stored update.
        activity.getSharedPreferences("mindarena_app_update", Context.MODE_PRIVATE)
                .edit()
                .putInt("version_code", updateInfo.versionCode)
                .putString("version_name", updateInfo.versionName)
                .putString("download_url", updateInfo.downloadUrl)
                .putString("change_log", updateInfo.changeLog)
                .putBoolean("force_update", updateInfo.forceUpdate)
                .apply();
    }

    public static int getVersionCode(PackageInfo info) {
        if (info == null) {
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            long longCode = info.getLongVersionCode();
            // Example: a long code of 4,294,967,301 exceeds the int range and is clamped to
            // 2,147,483,647, so comparisons stay monotonic.
            return (int) Math.min(Integer.MAX_VALUE, longCode);
        }

        // Before Android P only the int field is available.
        return info.versionCode;
    }

    public static void showInstallReadyDialog(MainActivity activity, File apkFile, UpdateInfo updateInfo) {
        if (!tryBeginPrompt(activity)) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle("更新包已就绪");
        builder.setMessage("新版本 " + updateInfo.versionName + " 已下载完成，是否现在安装？");
        builder.setPositiveButton("立即安装", new InstallClickListener(activity, apkFile, updateInfo, 1));

        // Without a forced update, the extra button just closes the dialog.
        if (!updateInfo.forceUpdate) {
            builder.setNegativeButton("稍后", null);
        }

        AlertDialog dialog = builder.create();
        applyDialogOptions(dialog, updateInfo.forceUpdate);
        dialog.show();
    }

    public static File getUpdateFile(MainActivity activity) {
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) {
            Log.e("UpdateChecker", "无法访问应用专属下载目录");
            return null;
        }
        // The name is fixed, so each successful download replaces the previous ready file.
        return new File(directory, "app-update-mindarena-basic.apk");
    }

    public static void showManualDownloadDialog(MainActivity activity, UpdateInfo updateInfo,
                                                String reason) {
        String downloadUrl = updateInfo.downloadUrl;
        if (!tryBeginPrompt(activity)) {
            return;
        }
        boolean forceUpdate = updateInfo.forceUpdate;
        boolean hasDownloadUrl = isHttpsUrl(downloadUrl);
        // Example: reason "X" gives "X", a blank line, then the link text; an empty or null reason
        // gives only the link text.
        String message = (TextUtils.isEmpty(reason) ? "" : reason + "\n\n")
                + (hasDownloadUrl
                ? "可通过浏览器手动下载：\n" + downloadUrl
                : "未找到有效的下载链接，请联系管理员。");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle("手动下载更新");
        builder.setMessage(message);

        // Copy and open buttons appear only when the URL passes the HTTPS check.
        if (hasDownloadUrl) {
            builder.setPositiveButton("复制链接", new UpdateClickListener(activity, updateInfo, 2));

            UpdateClickListener listener = new UpdateClickListener(activity, updateInfo, 3);
            builder.setNeutralButton("打开浏览器", listener);
        }

        // A forced update offers no close button, so the dialog stays until a link action is
        // chosen.
        if (!forceUpdate) {
            builder.setNegativeButton("关闭", null);
        }

        AlertDialog dialog = builder.create();
        applyDialogOptions(dialog, forceUpdate);
        dialog.show();
    }

}
