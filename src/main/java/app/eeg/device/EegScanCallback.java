/*
 * Forwards each single or batched BLE scan result to the owning client's static handleScanResult.
 * On failure it clears the client's scanning flag, logs the error code and reports it through
 * ErrorReporter on the main handler.
 */
package app.eeg.device;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.prisaro.eegsdk.ZytwEegClient;

import errors.ErrorReporter;

import java.util.Iterator;
import java.util.List;

public final class EegScanCallback extends ScanCallback {
    public final ZytwEegClient owner;

    public EegScanCallback(ZytwEegClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        ZytwEegClient.handleScanResult(owner, result);
    }

    @Override
    public final void onBatchScanResults(List results) {
        Iterator iterator = results.iterator();
        // Batched results are handled one by one in list order, the same way as single results.
        while (iterator.hasNext()) {
            ZytwEegClient.handleScanResult(owner, (ScanResult) iterator.next());
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        // The flag is cleared first, so the client no longer treats the scan as running once the
        // platform has reported that it failed.
        owner.scanning = false;
        Log.e("ZytwEegClient", "onScanFailed(): errorCode=" + errorCode);
        ErrorReporter.report(owner, 7,
                "Scan failed: " + errorCode, null, owner.mainHandler);
    }
}
