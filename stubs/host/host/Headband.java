/*
 * Stand-in for the LC_EEG headband (a host, compiled with the tests and the launcher only). It lives
 * on Robolectric's Bluetooth shadows and speaks the SDK's framed protocol through the SDK's own
 * classes (EegFrame, EegFrameParser, EegProtocol, Bytes).
 *
 *   Headband band = new Headband("C0:FF:EE:00:00:01", "LC_EEG_01"); // also switches the adapter on
 *   band.advertise();        // scan result (NUS UUID + name): BluetoothLeScanner.startScan finds it, now or later
 *   // connect it through the app or ZytwEegClient.connect(...), then shadowOf(getMainLooper()).idle():
 *   // MTU 247, services NUS + Battery + Device Information + McuMgr(SMP), notify on TX; it answers
 *   // 0x0000 device info (sampling on), 0x0002 battery, 0x0004 sample rate (code 1 = 250 Hz, settable).
 *   band.battery = 80;       // percent: Battery Level read and command 0x0002
 *   band.leadOff = 0;        // lead-off byte of the EEG frames: 0 = good contact, 0x3F = all electrodes off
 *   band.signal = t -> 20 * Math.sin(2 * Math.PI * 10 * t);  // EEG in µV at t seconds (default alpha + beta)
 *   band.stream(25);         // now: 25 EEG frames (50 samples = 200 ms at 250 Hz each) + 25 IMU frames (head
 *                            // upright) as notifications; then idle the main looper to run the callbacks
 *   band.silent = true;      // set before connecting: never answers a connect (timeout case)
 *   band.device, band.name, band.commands (commands received), band.isConnected()
 *   // DIS: model "LC-EEG-A1", hardware "A1", firmware and software "1.0.0", serial "SN0001"
 *   band.services            // what the device offers; e.g. remove the Battery service before connecting
 *   // SMP (DFU) answers: host.SmpHeadband.attach(band.device, hash), which takes the device's connections over
 * Whoever connects needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT granted:
 *   shadowOf(application).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
 * Replies and the connect are posted on the main looper, as a real link answers later.
 */
package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.prisaro.eegsdk.protocol.BleAdvertisementParser;
import com.prisaro.eegsdk.protocol.EegFrame;
import com.prisaro.eegsdk.protocol.EegFrameParser;
import com.prisaro.eegsdk.protocol.EegProtocol;
import com.prisaro.eegsdk.util.Bytes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.DoubleUnaryOperator;

import static org.robolectric.Shadows.shadowOf;

public final class Headband {
    public final BluetoothDevice device;
    public final String name;
    public final List<BluetoothGattService> services = new ArrayList<>();
    public final List<Integer> commands = new ArrayList<>();
    public volatile int battery = 80, leadOff = 0;
    public volatile DoubleUnaryOperator signal =
            t -> 20 * Math.sin(2 * Math.PI * 10 * t) + 8 * Math.sin(2 * Math.PI * 20 * t);
    public volatile boolean silent;
    private final BluetoothGattCharacteristic rx, tx;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback client;
    private final EegFrameParser parser = new EegFrameParser();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int eegSn, imuSn, rateCode = 1;
    private long sampleIndex;

    public Headband(String address, String name) {
        this.name = name;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService nus = service(EegProtocol.NORDIC_UART_SERVICE_UUID);
        rx = characteristic(nus, EegProtocol.NORDIC_UART_RX_CHARACTERISTIC_UUID, 0x08 | 0x04);
        tx = characteristic(nus, EegProtocol.NORDIC_UART_TX_CHARACTERISTIC_UUID, 0x10);
        tx.addDescriptor(new BluetoothGattDescriptor(EegProtocol.CLIENT_CHARACTERISTIC_CONFIG_UUID, 0x11));
        characteristic(service(EegProtocol.BATTERY_SERVICE_UUID), EegProtocol.BATTERY_LEVEL_UUID, 0x02);
        BluetoothGattService dis = service(EegProtocol.DEVICE_INFORMATION_SERVICE_UUID);
        for (String id : new String[]{"2a27", "2a26", "2a28", "2a29", "2a24", "2a25"}) {
            characteristic(dis, UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb"), 0x02);
        }
        characteristic(service(EegProtocol.MCUMGR_SERVICE_UUID), EegProtocol.MCUMGR_CHARACTERISTIC_UUID, 0x04 | 0x10);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    private BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props, 0x11);
        c.setValue(new byte[]{0}); // the shadow answers a read only when a value is set
        service.addCharacteristic(c);
        return c;
    }

    /** Puts the advertisement where BluetoothLeScanner.startScan finds it, and hands it to running scans. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 18 + 2 + nameBytes.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        record[3] = 17; record[4] = 0x07;
        System.arraycopy(BleAdvertisementParser.NORDIC_UART_SERVICE_UUID_LE_BYTES, 0, record, 5, 16);
        record[21] = (byte) (nameBytes.length + 1); record[22] = 0x09;
        System.arraycopy(nameBytes, 0, record, 23, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -55, 0);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
    }

    // connectGatt hands the new gatt here before returning it, so the connect itself is posted.
    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        client = shadowOf(newGatt).getGattCallback();
        for (BluetoothGattService service : services) {
            shadowOf(newGatt).addDiscoverableService(service);
        }
        shadowOf(newGatt).allowCharacteristicNotification(tx);
        shadowOf(newGatt).setGattCallback(new Link(client));
        parser.reset();
        if (!silent) {
            main.post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
        }
    }

    public boolean isConnected() {
        BluetoothGatt g = gatt;
        return g != null && shadowOf(g).isConnected() && !shadowOf(g).isClosed();
    }

    private void send(byte[] value) {
        if (isConnected()) {
            client.onCharacteristicChanged(gatt, tx, value);
        }
    }

    public void stream(int frames) {
        for (int i = 0; i < frames; i++) {
            send(eegFrame());
            send(imuFrame());
        }
    }

    private byte[] uploadPayload(int sn, int type) {
        byte[] p = new byte[EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH];
        Bytes.writeUInt16Le(p, 0, sn);
        Bytes.writeUInt16Le(p, 2, type);
        Bytes.writeUInt16Le(p, 4, EegProtocol.DATA_UPLOAD_BODY_LENGTH);
        return p;
    }

    private byte[] eegFrame() {
        byte[] p = uploadPayload(eegSn++, EegProtocol.EEG_DATA_TYPE);
        p[6] = (byte) leadOff;
        int rateHz = EegProtocol.sampleRateCodeToHz(rateCode);
        for (int i = 0; i < EegProtocol.EEG_SAMPLE_COUNT; i++) {
            double uv = signal.applyAsDouble(sampleIndex++ / (double) rateHz);
            int raw = (int) Math.max(-32768, Math.min(32767, Math.round(uv / EegProtocol.EEG_UV_SCALE)));
            Bytes.writeUInt16Le(p, 7 + 2 * i, raw);
        }
        for (int band = 0; band < 5; band++) {
            Bytes.writeUInt16Le(p, 207 + 2 * band, 2000); // relative band powers, 1/10000 each
        }
        p[218] = 90; // stationarity
        return new EegFrame(EegProtocol.COMMAND_EEG_DATA, p).encode();
    }

    private byte[] imuFrame() {
        byte[] p = uploadPayload(imuSn++, EegProtocol.IMU_DATA_TYPE);
        // Mounting lcEegDefault: up = -Y; with the head upright the accelerometer reads 1 g up.
        int ay = (int) Math.round(-1 / EegProtocol.IMU_ACCELEROMETER_G_PER_LSB);
        for (int i = 0; i < EegProtocol.IMU_FRAME_SAMPLE_COUNT; i++) {
            Bytes.writeUInt16Le(p, 8 + 12 * i, ay);
        }
        return new EegFrame(EegProtocol.COMMAND_EEG_DATA, p).encode();
    }

    private void answer(EegFrame request) {
        commands.add(request.getCommand());
        byte[] reply;
        switch (request.getCommand()) {
            case EegProtocol.COMMAND_DEVICE_INFO:
                reply = new byte[]{1};
                break;
            case EegProtocol.COMMAND_BATTERY:
                reply = new byte[]{(byte) battery};
                break;
            case EegProtocol.COMMAND_SAMPLE_RATE:
                int status = 0;
                if (request.getPayloadLength() == 1) {
                    int code = request.getPayload()[0];
                    if (EegProtocol.isValidSampleRateCode(code)) {
                        rateCode = code;
                    } else {
                        status = 1;
                    }
                }
                reply = new byte[]{(byte) status, (byte) rateCode};
                break;
            default:
                return;
        }
        byte[] frame = new EegFrame(request.getCommand(), reply).encode();
        main.post(() -> send(frame));
    }

    private byte[] readValue(BluetoothGattCharacteristic c) {
        String id = c.getUuid().toString().substring(4, 8);
        String text;
        switch (id) {
            case "2a19": return new byte[]{(byte) battery};
            case "2a27": text = "A1"; break;
            case "2a26":
            case "2a28": text = "1.0.0"; break;
            case "2a29": text = "Prisaro"; break;
            case "2a24": text = "LC-EEG-A1"; break;
            case "2a25": text = "SN0001"; break;
            default: return c.getValue();
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The client's callback behind the shadow: reads are answered from the fields, writes are obeyed. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            to.onCharacteristicRead(g, c, readValue(c), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue().clone();
            to.onCharacteristicWrite(g, c, status);
            if (c != rx) {
                return;
            }
            try {
                for (EegFrame request : parser.appendAll(written)) {
                    answer(request);
                }
            } catch (Exception ignored) {
                // a garbled request gets no answer, as on the device
            }
        }
    }
}
