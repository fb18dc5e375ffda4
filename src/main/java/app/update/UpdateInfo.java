/*
 * Holds one release description. It is built from the version endpoint's JSON by parse, or
 * directly from saved preferences by UpdateCheckTask.
 */
package app.update;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * 版本检测响应。
 */
public final class UpdateInfo {

    public final int versionCode;
    public final String versionName;
    public final String downloadUrl;
    public final String changeLog;
    public final boolean forceUpdate;

    public UpdateInfo(int versionCode, String versionName, String downloadUrl, String changeLog, boolean forceUpdate) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.changeLog = changeLog;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Returns null on any failure. A "code" field marks an error response. Success needs a
     * positive versionCode, a non-empty trimmed versionName, a downloadUrl accepted by
     * UpdateChecker.isHttpsUrl, and forceUpdate of exactly 0 or 1. changeLog may be empty.
     */
    public static UpdateInfo parse(String raw) {
        try {
            JSONObject root = new JSONObject(raw);
            if (root.has("code")) {
                Log.w("UpdateChecker", "版本接口业务错误：code=" + root.optString("code") + ", message=" + root.optString("message"));
                return null;
            }
            int vc = root.optInt("versionCode", 0);
            String vn = root.optString("versionName", "").trim();
            String url = root.optString("downloadUrl", "").trim();
            String log = root.optString("changeLog", "").trim();
            // The -1 default makes a missing flag fail validation, as would a value like 2.
            int force = root.optInt("forceUpdate", -1);
            if (vc <= 0
                    || TextUtils.isEmpty(vn)
                    || !UpdateChecker.isHttpsUrl(url)
                    || force != 0 && force != 1) {
                Log.w("UpdateChecker", "版本接口成功响应字段不完整或无效");
                return null;
            }
            return new UpdateInfo(vc, vn, url, log, force == 1);
        } catch (Throwable e) {
            Log.w("UpdateChecker", "无法解析版本接口响应", e);
        }
        return null;
    }
}
