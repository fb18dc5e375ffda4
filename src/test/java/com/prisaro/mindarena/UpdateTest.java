/*
 * Tests the update flow end to end against an HTTPS host that serves a manifest and an APK. launch
 * must run first in each test because it sets controller and activity and waits for the startup
 * check. The tests cover the new-version dialog, the download with its progress and install
 * intent, an install offered on resume for an APK already on disk, the detour through the
 * install-permission settings, a rejected forceUpdate value, and the manual-download fallback with
 * its copied link. The helpers find dialogs by title and message, and each click idles the main
 * looper so the next dialog can be read.
 */
package com.prisaro.mindarena;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.update.UpdateChecker;

import host.HttpsHost;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** App update (A11) against the update server stand-in (api.vendor.example via the run's hosts file). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    static final String APK_URL = "https://api.vendor.example/app.apk";
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Serves the manifest (null: the server answers 404) and the APK, launches the app, lets the check finish. */
    void launch(String forceUpdate, byte[] apk) throws Exception {
        // With a null forceUpdate the manifest path answers 404 with an empty body, so there is no
        // update to offer. Otherwise it offers versionCode 2, named 1.1.0, with the APK URL and
        // that forceUpdate text.
        HttpsHost.serve("/mapi/oa/public/app/update", forceUpdate == null ? 404 : 200, forceUpdate == null
                ? new byte[0]
                : ("{\"versionCode\":2,\"versionName\":\"1.1.0\",\"downloadUrl\":\"" + APK_URL
                + "\",\"changeLog\":\"新增排行榜\",\"forceUpdate\":" + forceUpdate + "}").getBytes(UTF_8));
        HttpsHost.serve("/app.apk", 200, apk);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Allowing package installs up front lets the install step go straight to the install
        // intent. Only downloadedApkOffersInstallOnResume turns this off.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        settle();
    }

    /** Waits for the update executor, then runs what it posted to the UI thread. */
    static void settle() throws Exception {
        // get() on the empty task returns only once the executor has reached it. After that,
        // idling the main looper runs the dialogs the update work posted.
        UpdateChecker.EXECUTOR.submit(() -> { }).get();
        shadowOf(getMainLooper()).idle();
    }

    /** An APK of this package with the given versionCode, built by aapt. */
    static byte[] apk(int versionCode) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"com.prisaro.mindarena\" "
                + "android:versionCode=\"" + versionCode + "\" android:versionName=\"1.1.0\"/>");
        File apk = new File(dir, "x.apk");
        // aapt must exit with 0. The APK holds only a manifest with this app's package name and
        // the given versionCode, built against the framework resources.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start().waitFor());
        return Files.readAllBytes(apk.toPath());
    }

    static AlertDialog shown(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read from the appcompat alertTitle view, not from the dialog object.
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        return dialog;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int which, String text) {
        // The button label is checked before the click, so a wrong button fails here and not at a
        // later step.
        assertEquals(text, dialog.getButton(which).getText());
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void assertInstallIntent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK goes out as a content URI from the app's FileProvider authority, with a read
        // grant, not as a file path.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.prisaro.mindarena.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Before
    public void freshProviderRoots() throws Exception {
        // FileProvider keeps its roots for the process; each test here has other external dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The roots cache is static, so it is cleared before each test to keep a root from an
        // earlier test from being reused.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void close() {
        // Each test destroys its own activity so the next launch starts clean.
        controller.destroy();
    }

    @Test
    public void newVersionDownloadsAndInstalls() throws Exception {
        launch("0", apk(2));
        // The title carries the manifest's versionName, and the message is its changeLog.
        AlertDialog dialog = shown("发现新版本 1.1.0");
        assertEquals("新增排行榜", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE, "立即更新");

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        settle();
        // After the download finishes, the progress dialog ends at 100 and closes, and the APK is
        // left in the update file.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertInstallIntent();
        assertTrue(UpdateChecker.getUpdateFile(activity).isFile());
    }

    @Test
    public void downloadedApkOffersInstallOnResume() throws Exception {
        // The 404 manifest means no new-version dialog, so only the APK written next can lead to a
        // prompt.
        launch(null, new byte[0]);
        Files.write(UpdateChecker.getUpdateFile(activity).toPath(), apk(2));
        // Without the install permission 立即安装 leads to the settings first.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // Pausing and resuming triggers the check for a downloaded APK.
        controller.pause().resume();
        settle();
        click(shown("更新包已就绪"), DialogInterface.BUTTON_POSITIVE, "立即安装");
        click(shown("需要安装权限"), DialogInterface.BUTTON_POSITIVE, "去设置");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        settle();
        AlertDialog dialog = shown("更新包已就绪");
        // The 2 in the message is the versionCode of the APK on disk, since the manifest offered
        // nothing.
        assertEquals("新版本 2 已下载完成，是否现在安装？", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE, "立即安装");
        assertInstallIntent();
    }

    @Test
    public void manifestWithBadForceUpdateShowsNothing() throws Exception {
        // A forceUpdate of 2 is not accepted, so no dialog of any kind appears.
        launch("2", new byte[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadOffersTheLink() throws Exception {
        // A body that is not an APK fails the download check and leads to the manual-download
        // dialog, which gives the URL.
        launch("0", "not an apk".getBytes(UTF_8));
        click(shown("发现新版本 1.1.0"), DialogInterface.BUTTON_POSITIVE, "立即更新");
        settle();
        AlertDialog dialog = shown("手动下载更新");
        assertEquals("更新包下载或校验失败\n\n可通过浏览器手动下载：\n" + APK_URL, message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE, "复制链接");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(APK_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link starts no activity, so no browser is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
