package app.devices;

import android.bluetooth.BluetoothDevice;

import logging.AppLog;

// 将蓝牙请求失败状态转换为对应的异常结果。
public final class PairingCallback implements c2.a_2 {
    public final Object client;
    public final Object listener;

    public PairingCallback(Object client, Object listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void a(BluetoothDevice bluetoothDevice, int status) {
        j1.f_2 manager = (j1.f_2) this.client;
        i1.b_2 result = (i1.b_2) this.listener;
        switch (status) {
            default: {
                result.e(new r1.c_2(AppLog.describe(status)));
                return;
            }
            case -100: {
                result.e(new l1.a_2());
                return;
            }
            case -9: {
                manager.a(6, "Android device failed to reply to PHY request, disable PHY LE 2M on the peripheral.");
                result.e(new l1.a_2());
                return;
            }
            case 5: {
                manager.a(6, "Unable to resume encryption, pairing removed from peer");
                result.e(new l1.a_2());
                return;
            }
            case -7:
            case -4:
            case -1: {
                result.e(new l1.a_2());
                return;
            }
            case -5: {
                result.e(new r1.d());
                return;
            }
            case -2:
        }
        result.e(new l1.a_2());
    }
}
