package network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The device activation report: POSTs the JSON built by ActivationReporter to the backend that
 * also answers the firmware check, and returns the HTTP status.
 */
public final class ActivationApi {
    public static int send(byte[] json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://firmware.example/mapi/oa/public/eeg-device/activate").openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(json.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json);
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
