/*
 * Builds a JSON activation report from a device's address and its device-information fields, then
 * hands the UTF-8 bytes to a single-thread executor wrapped in an EegTask. reportActivation checks
 * its input, deduplicates by upper-cased address and calls buildActivationReport, which uses
 * trimToNull so blank values become JSON null. The sentReports set is guarded by the instance
 * lock. A key is added just before dispatch and removed again if dispatch throws, so a failed
 * attempt can be retried on a later call.
 */
package app.eeg.device;

import android.util.Log;

import com.prisaro.eegsdk.model.DeviceInfo;
import com.prisaro.eegsdk.model.EegDevice;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import http.WebClient;
import app.eeg.EegTask;
import threads.NamedThreadFactory;

/**
 * デバイスの MAC/型番/DIS 情報からアクティベーション報告を組み立て、
 * デバイスごとに一度だけ executor へ渡す。
 */
public final class ActivationReporter {

    /**
     * One static executor is shared by every instance, so reports from all reporters run one at a
     * time in submission order.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
            new NamedThreadFactory(1));

    public final WebClient http;
    public final ExecutorService executor;
    /**
     * Upper-cased addresses already handed to the executor; in this class it is only read or
     * changed inside the synchronized reportActivation.
     */
    public final HashSet sentReports = new HashSet();

    public ActivationReporter() {
        this.http = new WebClient(16);
        this.executor = EXECUTOR;
    }

    // === EEG MAC をキーに既送信を記憶し、同一デバイスは 1 回だけ送る。===
    public final synchronized void reportActivation(EegDevice device, DeviceInfo info) {
        if (device == null || info == null) {
            return;
        }
        // Both values are trimmed, and a null or blank address or model number skips the report
        // without recording a key, so a later call with complete info still sends.
        String address = trimToNull(device.getAddress());
        String modelNumber = trimToNull(info.getModelNumber());
        if (address == null || modelNumber == null) {
            try {
                Log.d("EegActivation", "Skip activation report: MAC or DIS model number is unavailable");
            } catch (RuntimeException ignored) {
                // ログ出力の失敗は無視する。
            }
            return;
        }

        // Locale.ROOT upper-casing makes "aa:bb" and "AA:BB" the same key whatever the device
        // locale.
        String key = address.toUpperCase(Locale.ROOT);
        // synchronized でチェックと add を 1 原子処理にして二重送信を防ぐ。
        if (sentReports.contains(key)) {
            return;
        }

        try {
            byte[] payload = buildActivationReport(device, info, address, modelNumber)
                    .getBytes(StandardCharsets.UTF_8);
            // The key is recorded only after the payload has been built; if execute then throws,
            // the catch below removes it again.
            sentReports.add(key);
            executor.execute(new EegTask(this, payload, 10, false));
        } catch (RuntimeException payloadError) {
            // Removing the key lets the same device be reported on a later call instead of staying
            // marked as sent.
            sentReports.remove(key);
            try {
                Log.d("EegActivation", "Activation report was ignored before network dispatch: "
                        + payloadError.getClass().getSimpleName());
            } catch (RuntimeException ignored) {
                // ログ出力の失敗は無視する。
            }
        }
    }

    /**
     * Every key is always written: the address and model number as given, and the other five
     * fields trimmed or set to JSONObject.NULL when absent or blank, so a serial number of "  "
     * becomes "serialNumber":null.
     */
    public static String buildActivationReport(EegDevice device, DeviceInfo info, String macAddress, String modelNumber) {
        JSONObject root = new JSONObject();
        try {
            root.put("macAddress", macAddress);
            Object deviceName = trimToNull(device.getName());
            root.put("deviceName", deviceName == null ? JSONObject.NULL : deviceName);
            Object serialNumber = trimToNull(info.getSerialNumber());
            root.put("serialNumber", serialNumber == null ? JSONObject.NULL : serialNumber);
            root.put("modelNumber", modelNumber);
            Object hardwareRevision = trimToNull(info.getHardwareRevision());
            root.put("hardwareRevision", hardwareRevision == null ? JSONObject.NULL : hardwareRevision);
            Object firmwareRevision = trimToNull(info.getFirmwareRevision());
            root.put("firmwareRevision", firmwareRevision == null ? JSONObject.NULL : firmwareRevision);
            Object softwareRevision = trimToNull(info.getSoftwareRevision());
            root.put("softwareRevision", softwareRevision == null ? JSONObject.NULL : softwareRevision);
        } catch (JSONException exception) {
            // Wrapping in IllegalStateException lets reportActivation catch it as a
            // RuntimeException and undo its bookkeeping.
            throw new IllegalStateException("Unable to encode activation report", exception);
        }
        return root.toString();
    }

    /**
     * Returns null for null or whitespace-only input and otherwise the trimmed text, so " AB12 "
     * gives "AB12".
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
