/*
 * Stand-in for the SDK's backend on firmware.example (a host, compiled with the tests and the launcher
 * only), served by HttpsHost: records the device activation reports (POST
 * /mapi/oa/public/eeg-device/activate) and answers the firmware check (GET
 * /mapi/oa/public/eeg-firmware/check?modelNumber=&hardwareRevision=&currentFirmwareRevision=) from
 * what the device reports.
 *
 *   FirmwareBackend backend = FirmwareBackend.start();  // fresh records; takes over from an earlier one
 *   backend.activations     // JSON bodies of the activation reports, in order
 *   backend.checks          // query strings of the firmware checks, in order
 *   // the newest firmware is 1.1.0: an update is available when the device reports another revision
 *   backend.code = "1";     // the answer's result code; anything else is a refusal
 */
package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirmwareBackend {
    public final List<String> activations = new CopyOnWriteArrayList<>();
    public final List<String> checks = new CopyOnWriteArrayList<>();
    public volatile String code = "1";

    public static FirmwareBackend start() throws Exception {
        FirmwareBackend backend = new FirmwareBackend();
        HttpsHost.handle("/mapi/oa/public/eeg-device/activate", exchange -> {
            backend.activations.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, "{\"code\":\"1\",\"message\":\"ok\"}");
        });
        HttpsHost.handle("/mapi/oa/public/eeg-firmware/check", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            backend.checks.add(query);
            Map<String, String> asked = new HashMap<>();
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                asked.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            try {
                reply(exchange, backend.answer(asked).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        return backend;
    }

    private JSONObject answer(Map<String, String> asked) throws JSONException {
        String current = asked.get("currentFirmwareRevision");
        String latestVersion = "1.1.0";
        JSONObject latest = new JSONObject()
                .put("id", 7)
                .put("modelNumber", asked.get("modelNumber"))
                .put("hardwareRevision", asked.get("hardwareRevision"))
                .put("versionName", latestVersion)
                .put("versionCode", 110)
                .put("originalFileName", "lc-eeg-" + latestVersion + ".bin")
                .put("fileSize", 4096)
                .put("fileSha256", JSONObject.NULL)
                .put("hashAlgorithm", "SHA-256")
                .put("signatureAlgorithm", JSONObject.NULL)
                .put("releaseNotes", "稳定性改进")
                .put("publishTime", "2025-01-01 00:00:00")
                .put("downloadUrl", "https://firmware.example/files/lc-eeg-" + latestVersion + ".bin");
        JSONObject data = new JSONObject()
                .put("updateAvailable", !latestVersion.equals(current))
                .put("forceUpdate", false)
                .put("currentFirmwareRevision", current)
                .put("latest", latest);
        return new JSONObject().put("code", code).put("message", "1".equals(code) ? "ok" : "refused").put("data", data);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
