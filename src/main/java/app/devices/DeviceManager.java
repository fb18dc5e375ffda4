/*
 * Scans for nearby EEG devices and connects queued devices one at a time, keeping the per-player
 * state that sessions update. Scanning runs through the shared client: startScan clears the
 * previous results and posts scanTimeout, and stopScan cancels it and reports the outcome.
 * Connecting runs through connectNext, which takes the next PendingDevice, registers a new
 * DeviceSession under its key in sessions and posts that session's 20-second timeout. The
 * connecting flag allows only one attempt in flight, and each session clears it and calls
 * connectNext again once its attempt succeeds or fails.
 */
package app.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.eegsdk.model.EegError;
import com.prisaro.mindarena.MainActivity;

import app.callback.ClientCallback;
import dialog.TipDialog;
import player.PlayerState;
import app.util.TimeoutRunnable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class DeviceManager {
    public final MainActivity activity;
    public final Context context;

    public final ZytwEegClient client;
    public boolean connecting;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Player key to PlayerState; sessions look up and update these same entries.
     */
    public final LinkedHashMap states = new LinkedHashMap();
    public final LinkedHashMap scannedDevices = new LinkedHashMap();
    /**
     * Player key to the live DeviceSession; a session whose entry is removed or replaced ignores
     * its later callbacks.
     */
    public final HashMap sessions = new HashMap();
    public final ArrayDeque pendingDevices = new ArrayDeque();
    public final TimeoutRunnable scanTimeout = new TimeoutRunnable(this, 9);

    public DeviceManager(MainActivity mainActivity, MainActivity activity) {
        this.context = mainActivity.getApplicationContext();
        this.activity = activity;
        ZytwEegClient zytwEegClient = new ZytwEegClient(this.context);
        this.client = zytwEegClient;
        zytwEegClient.setCallback(new ClientCallback(this, activity, 10, false));
    }

    /**
     * Codes 3, 5, 6 and any unlisted code all fall through to the same generic message.
     */
    public static String errorMessage(EegError eegError) {
        switch (eegError.getCode()) {
            case 1:
                return "蓝牙未开启或不可用";
            case 2:
                return "缺少蓝牙权限";
            case 3:
            case 5:
            case 6:
            default:
                return "设备通信异常";
            case 4:
                return "设备协议服务不匹配";
            case 7:
                return "设备连接失败，请重试";
        }
    }

    public final void disconnect(int key, boolean showMessage) {
        // The session is removed before it is closed, so any callback still arriving finds
        // isCurrent false.
        DeviceSession deviceSession = (DeviceSession) this.sessions.remove(Integer.valueOf(key));
        if (deviceSession != null) {
            deviceSession.close();
        }
        PlayerState playerState = (PlayerState) this.states.get(key);
        // Nothing is reported when the player is unknown, or when no session existed and no
        // message was asked for.
        if (playerState == null || (deviceSession == null && !showMessage)) {
            return;
        }
        String str = playerState.deviceAddress;
        // With showMessage false the status text is cleared instead of set.
        playerState.setStatus(showMessage ? "已断开" : "");
        MainActivity mainActivity = this.activity;
        mainActivity.notifyPlayerChanged(key);
        mainActivity.sendConnectivityEvent(key, str, "DISCONNECTED", System.currentTimeMillis());
    }

    public final int countConnected() {
        Iterator it = this.states.values().iterator();
        int count = 0;
        while (it.hasNext()) {
            // State 3 is the value DeviceSession.onConnected assigns.
            if (((PlayerState) it.next()).state == 3) {
                count++;
            }
        }
        return count;
    }

    public final void connectNext() {
        // Returns while an attempt is in progress; the session's success or failure callback calls
        // this again.
        if (this.connecting) {
            return;
        }
        PendingDevice pendingDevice = (PendingDevice) this.pendingDevices.pollFirst();
        if (pendingDevice == null) {
            return;
        }
        final int key = pendingDevice.key;
        final EegDevice eegDevice = pendingDevice.device;
        this.connecting = true;
        final DeviceSession deviceSession = new DeviceSession(this, key, eegDevice);
        this.sessions.put(key, deviceSession);
        final TimeoutRunnable timeoutTask = deviceSession.timeoutTask;
        // If onConnected does not cancel it within 20 seconds, the session's timeout task runs.
        this.handler.postDelayed(timeoutTask, 20000L);
        final ZytwEegClient zytwEegClient = deviceSession.client;
        zytwEegClient.connect(deviceSession.device);
    }

    public final void publishDevices() {
        ArrayList sortedDevices = new ArrayList(this.scannedDevices.values());
        // Strongest signal first.
        sortedDevices.sort(Comparator.comparingInt(new RssiKeyExtractor()).reversed());
        List unmodifiableList = Collections.unmodifiableList(sortedDevices);
        MainActivity mainActivity = this.activity;
        // The activity's list is cleared and refilled in place, so holders of that list see the
        // new contents.
        ArrayList shownDevices = mainActivity.scannedDevices;
        shownDevices.clear();
        if (unmodifiableList == null) {
            unmodifiableList = Collections.emptyList();
        }
        shownDevices.addAll(unmodifiableList);
        TipDialog tipDialog = mainActivity.tipDialog;
        if (tipDialog != null) {
            tipDialog.showDevices(shownDevices);
        }
    }

    public final void startScan() {
        // Stopping first cancels any earlier scan and its pending timeout.
        stopScan();
        this.scannedDevices.clear();
        // Publishing the emptied map clears the shown list before new results arrive.
        publishDevices();
        TipDialog tipDialog = this.activity.tipDialog;
        if (tipDialog != null) {
            tipDialog.showStatus("正在搜索附近的 LC_EEG 设备", true);
        }
        this.client.startScan();
        this.handler.postDelayed(this.scanTimeout, 12000L);
    }

    public final void stopScan() {
        this.handler.removeCallbacks(this.scanTimeout);
        ZytwEegClient zytwEegClient = this.client;
        // Read before stopping, because afterwards the client would no longer report a scan.
        boolean isScanning = zytwEegClient.isScanning();
        zytwEegClient.stopScan();
        // A status is shown only when a scan was actually running, and its text depends on whether
        // any device was found.
        if (isScanning) {
            String str = "搜索完成";
            if (this.scannedDevices.isEmpty()) {
                str = "暂未发现设备";
            }
            TipDialog tipDialog = this.activity.tipDialog;
            if (tipDialog != null) {
                tipDialog.showStatus(str, false);
            }
        }
    }
}
