/*
 * Holds the HTTP client and a shared single-thread executor for firmware checks, and turns the
 * check response into a FirmwareUpdateInfo. parseFirmwareUpdate requires code "1", reads the data
 * object and builds an optional latest FirmwareInfo with strict checks on required fields. It then
 * rejects flag combinations that contradict each other. requireString and parseLongField raise
 * missing or malformed values as JSONException.
 */
package app.eeg.device;

import com.prisaro.eegsdk.model.FirmwareInfo;
import com.prisaro.eegsdk.model.FirmwareUpdateInfo;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import http.WebClient;
import threads.NamedThreadFactory;

public final class FirmwareService {
    /**
     * Because the executor is static, every instance shares one worker thread and checks run one
     * at a time.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
            new NamedThreadFactory(2));

    public final WebClient http;
    public final ExecutorService executor;

    public FirmwareService() {
        this.http = new WebClient(17);
        this.executor = EXECUTOR;
    }

    public static String requireString(JSONObject object, String field) throws JSONException {
        // isNull treats both an absent key and JSON null as missing, and a whitespace-only string
        // is rejected too. The returned value is not trimmed, so " v1 " comes back as " v1 ".
        if (object.isNull(field) || object.getString(field).trim().isEmpty()) {
            throw new JSONException("Missing field: " + field);
        }
        return object.getString(field);
    }

    public static long parseLongField(JSONObject object, String field) throws JSONException {
        try {
            // Converting with toString first accepts both a number and a numeric string, so 12 and
            // "12" both give 12. Values such as 12.5 or "abc" fail parsing and become
            // JSONException, and a missing key makes get throw JSONException directly.
            return Long.parseLong(object.get(field).toString());
        } catch (NumberFormatException exception) {
            throw new JSONException("Invalid integer field: " + field);
        }
    }

    public static FirmwareUpdateInfo parseFirmwareUpdate(String responseText, String modelNumber, String hardwareRevision)
            throws IOException, JSONException {
        JSONObject response = new JSONObject(responseText);
        String code = response.getString("code");
        // Any code other than "1" is treated as a rejection and raised as IOException carrying the
        // response's message.
        if (!"1".equals(code)) {
            throw new IOException("OA code=" + code + ": " + response.optString("message"));
        }
        JSONObject data = response.getJSONObject("data");
        boolean updateAvailable = data.getBoolean("updateAvailable");
        boolean forceUpdate = data.getBoolean("forceUpdate");
        String currentRevision = requireString(data, "currentFirmwareRevision");
        FirmwareInfo latest = null;
        // latest is optional. When present, id, versionCode and fileSize must parse as integers,
        // and modelNumber, versionName and downloadUrl must be non-blank. The other text fields
        // may be null, and hardwareRevision becomes "" when absent.
        if (!data.isNull("latest")) {
            JSONObject latestObject = data.getJSONObject("latest");
            latest = new FirmwareInfo(
                    parseLongField(latestObject, "id"),
                    requireString(latestObject, "modelNumber"),
                    latestObject.optString("hardwareRevision", ""),
                    requireString(latestObject, "versionName"),
                    parseLongField(latestObject, "versionCode"),
                    latestObject.isNull("originalFileName") ? null : latestObject.getString("originalFileName"),
                    parseLongField(latestObject, "fileSize"),
                    latestObject.isNull("fileSha256") ? null : latestObject.getString("fileSha256"),
                    latestObject.isNull("hashAlgorithm") ? null : latestObject.getString("hashAlgorithm"),
                    latestObject.isNull("signatureAlgorithm") ? null : latestObject.getString("signatureAlgorithm"),
                    latestObject.isNull("releaseNotes") ? null : latestObject.getString("releaseNotes"),
                    latestObject.isNull("publishTime") ? null : latestObject.getString("publishTime"),
                    requireString(latestObject, "downloadUrl"));
        }
        // && binds tighter than ||, so two cases are rejected: an update marked available with no
        // latest entry, or a forced update when none is available. For example,
        // updateAvailable=false with forceUpdate=true fails even when latest is present.
        if (updateAvailable && latest == null || forceUpdate && !updateAvailable) {
            throw new JSONException("Inconsistent firmware update flags or missing latest firmware");
        }
        // modelNumber and hardwareRevision in the result are the caller's request values, not
        // values read from the response.
        return new FirmwareUpdateInfo(modelNumber, hardwareRevision, currentRevision, updateAvailable,
                forceUpdate, latest);
    }
}
