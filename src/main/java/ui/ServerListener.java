package ui;

import androidx.activity.result.ActivityResultCallback;

import com.prisaro.mindarena.MainActivity;

import org.json.JSONObject;

import websocket.RelayCallback;

import java.util.Map;

/**
 * 0：本地游戏数据服务的监听；1：蓝牙权限申请结果；2：开启蓝牙请求结果。
 */
public final class ServerListener implements ActivityResultCallback, RelayCallback {
    public final MainActivity activity;
    public final int kind;

    public ServerListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 1: {
                // Only a request where every permission was granted goes on to the Bluetooth
                // check and the scan; a cancelled request comes back empty.
                Map<?, ?> grants = (Map<?, ?>) result;
                if (!grants.isEmpty() && !grants.containsValue(Boolean.FALSE)) {
                    activity.checkPermissionsAndBluetooth();
                } else if (activity.tipDialog != null) {
                    activity.tipDialog.showStatus("缺少蓝牙权限", false);
                }
                return;
            }
            case 2:
                // The answer to the enable request is read from the adapter, not the result code.
                if (activity.deviceManager.client.isBluetoothAvailable()) {
                    activity.deviceManager.startScan();
                } else if (activity.tipDialog != null) {
                    activity.tipDialog.showStatus("蓝牙尚未开启", false);
                }
                return;
            default:
                return;
        }
    }

    // Kind 0: the relay hands the page's GAME_END to the activity.
    @Override
    public final void onGameEnd(JSONObject message) {
        this.activity.onGameEnd(message);
    }
}
