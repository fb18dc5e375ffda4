// Stand-in for the headband's SMP side (the MCUboot image manager behind the SMP characteristic), on
// Robolectric's Bluetooth shadows: every GATT connection to the device gets the SMP service; the
// requests written to the characteristic are answered by notification: image list, upload with
// offsets, test, reset (drops the link and swaps the slots), confirm; other commands "not supported".
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;

import com.prisaro.eegsdk.protocol.EegProtocol;

import io.runtime.mcumgr.image.McuMgrImage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the headband's SMP image manager on Robolectric's Bluetooth shadows. attach() makes each
 * GATT connection find this characteristic, setValue() gathers written bytes until the header's
 * length field is covered, and answer() builds the reply that is notified on the main looper.
 * Image list, upload, test, confirm and reset are answered, and anything else gets rc 8. A reset
 * drops the link and swaps a pending image into slot 0.
 */
public final class SmpHeadband extends BluetoothGattCharacteristic {
    final ObjectMapper cbor = new ObjectMapper(new CBORFactory());
    final Handler handler = new Handler(Looper.getMainLooper());
    final ByteArrayOutputStream packet = new ByteArrayOutputStream();
    /** Image slots as the image list reports them; slot 0 runs. */
    public final List<Map<String, Object>> slots = new ArrayList<>();
    BluetoothGatt gatt;
    byte[] upload;

    SmpHeadband(byte[] runningHash) {
        super(EegProtocol.MCUMGR_CHARACTERISTIC_UUID, PROPERTY_WRITE_NO_RESPONSE | PROPERTY_NOTIFY, PERMISSION_WRITE);
        addDescriptor(new BluetoothGattDescriptor(EegProtocol.CLIENT_CHARACTERISTIC_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_READ
                | BluetoothGattDescriptor.PERMISSION_WRITE));
        slots.add(slot(0, runningHash, true));
    }

    /** Serves SMP on every GATT connection an app makes to the device. */
    public static SmpHeadband attach(BluetoothDevice device, byte[] runningHash) {
        SmpHeadband smp = new SmpHeadband(runningHash);
        shadowOf(device).setGattConnectionInterceptor(smp::connected);
        return smp;
    }

    public void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(EegProtocol.MCUMGR_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(this);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(this);
        handler.post(newGatt::connect);
    }

    static Map<String, Object> slot(int slot, byte[] hash, boolean running) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("image", 0);
        map.put("slot", slot);
        // Every slot reports version 0.0.0, whereas MCUboot's image list reports the version from
        // the image header.
        map.put("version", "0.0.0");
        map.put("hash", hash);
        map.put("bootable", true);
        map.put("pending", false);
        map.put("confirmed", running);
        map.put("active", running);
        map.put("permanent", false);
        return map;
    }

    // The app's writes land here (the shadow sets the value, then reports the write).
    @Override
    public synchronized boolean setValue(byte[] value) {
        super.setValue(value);
        packet.write(value, 0, value.length);
        byte[] p = packet.toByteArray();
        if (p.length >= 8 && p.length >= 8 + ((p[2] & 0xFF) << 8 | (p[3] & 0xFF))) {
            packet.reset();
            byte[] response = answer(p);
            BluetoothGatt link = gatt;
            handler.post(() -> shadowOf(link).getGattCallback().onCharacteristicChanged(link, this, response));
        }
        return true;
    }

    byte[] answer(byte[] request) {
        int op = request[0] & 0x07;
        int group = (request[4] & 0xFF) << 8 | (request[5] & 0xFF);
        int id = request[7] & 0xFF;
        Map<String, Object> body = new LinkedHashMap<>();
        Map<?, ?> in;
        try {
            in = request.length > 8 ? cbor.readValue(Arrays.copyOfRange(request, 8, request.length), Map.class) : Map.of();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (group == 1 && id == 0 && op == 0) {
            body.put("images", slots);
        } else if (group == 1 && id == 0 && op == 2) {
            for (Map<String, Object> slot : slots) {
                if (Arrays.equals((byte[]) slot.get("hash"), (byte[]) in.get("hash"))) {
                    slot.put(Boolean.TRUE.equals(in.get("confirm")) ? "confirmed" : "pending", true);
                    slot.put("permanent", Boolean.TRUE.equals(in.get("confirm")));
                }
            }
            body.put("images", slots);
        } else if (group == 1 && id == 1 && op == 2) {
            // Each chunk is stored at the offset it names, with no check against the offset last
            // acknowledged.
            int off = ((Number) in.get("off")).intValue();
            if (off == 0) {
                upload = new byte[((Number) in.get("len")).intValue()];
            }
            byte[] data = (byte[]) in.get("data");
            System.arraycopy(data, 0, upload, off, data.length);
            body.put("rc", 0);
            body.put("off", off + data.length);
            if (off + data.length == upload.length) {
                try {
                    slots.removeIf(slot -> (int) slot.get("slot") == 1);
                    slots.add(slot(1, McuMgrImage.getHash(upload), false));
                } catch (Exception e) {
                    body.put("rc", 9);
                }
            }
        } else if (group == 0 && id == 5 && op == 2) {
            handler.postDelayed(this::reboot, 100);
        } else {
            body.put("rc", 8);
        }
        byte[] payload;
        try {
            payload = cbor.writeValueAsBytes(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        byte[] response = Arrays.copyOf(request, 8 + payload.length);
        response[0] = (byte) ((request[0] & 0xF8) | (op + 1));
        response[2] = (byte) (payload.length >> 8);
        response[3] = (byte) payload.length;
        System.arraycopy(payload, 0, response, 8, payload.length);
        return response;
    }

    // Reset: the link drops, MCUboot swaps a pending image into slot 0 and boots it unconfirmed.
    synchronized void reboot() {
        for (Map<String, Object> slot : slots) {
            boolean boots = Boolean.TRUE.equals(slot.get("pending"));
            if (slots.size() > 1) {
                slot.put("slot", boots ? 0 : 1);
                slot.put("active", boots);
                slot.put("confirmed", !boots && Boolean.TRUE.equals(slot.get("confirmed")));
                slot.put("pending", false);
            }
        }
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 19, BluetoothProfile.STATE_DISCONNECTED);
    }
}
