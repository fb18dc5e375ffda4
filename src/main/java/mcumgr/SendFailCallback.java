/*
 * Fail callback for one mcumgr request over BLE that turns the GATT failure status into an
 * exception for the request's McuMgrCallback. client is cast to McuMgrBleTransport and is used
 * only to log two statuses; listener is cast to McuMgrCallback. Statuses -100, -9, 5, -7, -4, -1
 * and -2 give McuMgrDisconnectedException, -5 gives McuMgrTimeoutException, and every other status
 * gives a McuMgrException with GattError.parseConnectionError's text.
 */
package mcumgr;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import io.runtime.mcumgr.McuMgrCallback;
import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.ble.exception.McuMgrDisconnectedException;
import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.exception.McuMgrTimeoutException;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.error.GattError;

// 将蓝牙请求失败状态转换为对应的异常结果。
public final class SendFailCallback implements FailCallback {
    public final Object client;
    public final Object listener;

    public SendFailCallback(Object client, Object listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onRequestFailed(BluetoothDevice bluetoothDevice, int status) {
        McuMgrBleTransport manager = (McuMgrBleTransport) this.client;
        McuMgrCallback result = (McuMgrCallback) this.listener;
        switch (status) {
            // Although default is listed first, it matches only statuses that no case names.
            default: {
                result.onError(new McuMgrException(GattError.parseConnectionError(status)));
                return;
            }
            case -100: {
                result.onError(new McuMgrDisconnectedException());
                return;
            }
            case -9: {
                manager.log(Log.ERROR, "Android device failed to reply to PHY request, disable PHY LE 2M on the peripheral.");
                result.onError(new McuMgrDisconnectedException());
                return;
            }
            case 5: {
                manager.log(Log.ERROR, "Unable to resume encryption, pairing removed from peer");
                result.onError(new McuMgrDisconnectedException());
                return;
            }
            case -7:
            case -4:
            case -1: {
                result.onError(new McuMgrDisconnectedException());
                return;
            }
            case -5: {
                result.onError(new McuMgrTimeoutException());
                return;
            }
            // -2 has no block of its own, so it leaves the switch and reaches the disconnect error
            // below.
            case -2:
        }
        result.onError(new McuMgrDisconnectedException());
    }
}
