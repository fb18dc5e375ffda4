/*
 * Queries a firmware check endpoint with the model number, hardware revision and current firmware
 * revision, then parses the reply with FirmwareService.parseFirmwareUpdate. On success it posts
 * the result to the client's main handler as an EegTask. A failure in encoding, fetching or
 * parsing is reported as an error instead, and no result task is posted.
 */
package app.eeg.device;

import com.prisaro.eegsdk.model.EegError;
import com.prisaro.eegsdk.model.FirmwareUpdateInfo;

import java.net.URLEncoder;

import errors.ErrorReporter;
import app.eeg.EegTask;

public final class FirmwareCheckTask implements Runnable {
    public final FirmwareService service;
    public final String modelNumber;
    public final String hardwareRevision;
    public final String currentFirmwareRevision;
    public final ClientHolder holder;

    public FirmwareCheckTask(FirmwareService service, String modelNumber, String hardwareRevision,
                             String currentFirmwareRevision, ClientHolder holder) {
        this.service = service;
        this.modelNumber = modelNumber;
        this.hardwareRevision = hardwareRevision;
        this.currentFirmwareRevision = currentFirmwareRevision;
        this.holder = holder;
    }

    @Override
    public final void run() {
        FirmwareUpdateInfo result;
        try {
            // Each value is URL-encoded as UTF-8; a null value makes encode throw, and the catch
            // below turns that into an error report.
            String url = "https://firmware.example/mapi/oa/public/eeg-firmware/check?modelNumber="
                    + URLEncoder.encode(modelNumber, "UTF-8")
                    + "&hardwareRevision=" + URLEncoder.encode(hardwareRevision, "UTF-8")
                    + "&currentFirmwareRevision=" + URLEncoder.encode(currentFirmwareRevision, "UTF-8");
            String response = service.http.fetch(url);
            result = FirmwareService.parseFirmwareUpdate(response, modelNumber, hardwareRevision);
        } catch (Exception error) {
            EegError eegError = new EegError(9,
                    "Firmware check failed: " + error.getMessage(), error);
            ErrorReporter.report(holder.client, eegError.getCode(), eegError.getMessage(),
                    eegError.getCause(), holder.client.mainHandler);
            return;
        }
        // Reached only on success; the parsed result goes to the main thread through the holder's
        // client.
        holder.client.mainHandler.post(new EegTask(holder, result, 8, false));
    }
}
