/*
 * Robolectric tests of the firmware upgrade path. image() builds a minimal MCUboot image that
 * inspectFirmware must accept or reject by code. The upgrade tests run ZytwDfuManager against an
 * SmpHeadband attached to a device. Recorder logs every callback, and runUntil turns the main
 * looper until a condition holds. Each upgrade test calls headband() first, because that is also
 * where dfu is created and given the recorder.
 */
package com.prisaro.eegsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.prisaro.eegsdk.dfu.DfuError;
import com.prisaro.eegsdk.dfu.DfuImageInfo;
import com.prisaro.eegsdk.dfu.DfuImageValidationException;
import com.prisaro.eegsdk.dfu.DfuOptions;
import com.prisaro.eegsdk.dfu.DfuProgress;
import com.prisaro.eegsdk.dfu.DfuState;
import com.prisaro.eegsdk.dfu.ZytwDfuCallback;
import com.prisaro.eegsdk.dfu.ZytwDfuManager;

import host.SmpHeadband;

import io.runtime.mcumgr.ble.McuMgrBleTransport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mcumgr.upload.ImageUploadManager;

@RunWith(RobolectricTestRunner.class)
public class DfuTest {

    /** MCUboot image: 32-byte header (version 1.2.3+4), body, TLV area with the SHA-256 of header and body. */
    static byte[] image(int bodySize) throws Exception {
        // The capacity is 32 header bytes, the body and 40 TLV bytes, so for bodySize 1000 the
        // array holds 1072 bytes.
        ByteBuffer b = ByteBuffer.allocate(32 + bodySize + 40).order(ByteOrder.LITTLE_ENDIAN);
        // The little-endian header fields add up to 32 bytes. Bytes 20 to 27 hold 1, 2, 3 as a
        // short and 4 as an int, which inspectFirmware reports as the version.
        b.putInt(0x96f3b83d).putInt(0).putShort((short) 32).putShort((short) 0).putInt(bodySize).putInt(0)
                .put((byte) 1).put((byte) 2).putShort((short) 3).putInt(4).putInt(0);
        for (int i = 0; i < bodySize; i++) {
            b.put((byte) i);
        }
        // The hash covers only the first 32 + bodySize bytes, so a change anywhere in header or
        // body breaks the match.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(b.array(), 32 + bodySize));
        // The TLV area is a 4-byte info header whose size field is 40, then one entry of type 0x10
        // and length 32 followed by the hash: 4 + 4 + 32 = 40.
        b.putShort((short) 0x6907).putShort((short) 40).put((byte) 0x10).put((byte) 0).putShort((short) 32).put(hash);
        return b.array();
    }

    /**
     * Returns 0 when inspectFirmware accepts the data, otherwise the DfuImageValidationException's
     * code. Any other exception still propagates.
     */
    static int code(byte[] data) {
        try {
            ZytwDfuManager.inspectFirmware(data);
            return 0;
        } catch (DfuImageValidationException e) {
            return e.getCode();
        }
    }

    @Test
    public void inspectFirmwareGivesVersionAndHash() throws Exception {
        byte[] data = image(1000);
        // The hash is the image's last 32 bytes, right after the entry header.
        byte[] hash = Arrays.copyOfRange(data, data.length - 32, data.length);
        DfuImageInfo info = ZytwDfuManager.inspectFirmware(data);
        assertEquals("1.2.3+4", info.version);
        assertArrayEquals(hash, info.imageHash);
    }

    @Test
    public void inspectFirmwareRejectsChangedAndEmptyImages() throws Exception {
        byte[] data = image(1000);
        // Byte 100 lies in the body, which spans offsets 32 to 1031, so the stored hash no longer
        // matches.
        data[100] ^= 1;
        assertEquals(4, code(data));
        // 1072 - 36 = 1036, the byte right after the 4-byte info header at 1032, which is the
        // entry's type. The body is still changed, yet 3 comes back rather than 4.
        data[data.length - 36] = 0x20; // the hash entry becomes a signature entry: no hash left
        assertEquals(3, code(data));
        assertEquals(1, code(new byte[0]));
    }

    static final class Recorder implements ZytwDfuCallback {
        final List<DfuState> states = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        /**
         * Starts at -1 so a test can tell that no progress came. After that it holds the last
         * percent reported.
         */
        int percent = -1;
        boolean completed;
        boolean canceled;

        @Override public void onStateChanged(DfuState from, DfuState to) { states.add(to); }
        @Override public void onProgress(DfuProgress progress) { percent = progress.getPercent(); }
        @Override public void onError(DfuError error) { errors.add(error.getCode()); }
        @Override public void onCompleted() { completed = true; }
        @Override public void onCanceled() { canceled = true; }
    }

    ZytwDfuManager dfu;
    Recorder callback = new Recorder();

    BluetoothDevice headband() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("C0:11:22:33:44:55");
        SmpHeadband.attach(device, new byte[32]);
        // dfu and its callback are set up here, so any test that uses dfu must call headband()
        // first.
        dfu = new ZytwDfuManager(app);
        dfu.setCallback(callback);
        return device;
    }

    void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 2000 rounds of 20 ms of looper time, about 40 s. The 2 ms real
        // sleep gives threads outside the looper time to run. Reaching the limit does not fail, so
        // the assertions after the call must catch it.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    @Test
    public void startRunsTheUpgradeToCompleted() throws Exception {
        BluetoothDevice device = headband();
        assertTrue(dfu.start(device, image(4000), DfuOptions.builder().estimatedSwapTimeMs(0).build()));
        // The wait also ends on any error, so a failing upgrade shows up as a wrong state list.
        runUntil(() -> callback.completed || !callback.errors.isEmpty());
        // VALIDATING comes from the NONE to VALIDATE change that SessionCallback reports in
        // onUpgradeStarted. The next four states are the controller's phases, and COMPLETED comes
        // from onUpgradeCompleted.
        assertEquals(List.of(DfuState.STARTING, DfuState.VALIDATING, DfuState.UPLOADING, DfuState.TESTING,
                DfuState.REBOOTING, DfuState.CONFIRMING, DfuState.COMPLETED), callback.states);
        // A last progress of 100 shows that the final upload event covered the whole image.
        assertEquals(100, callback.percent);
        assertFalse(dfu.isInProgress());
    }

    @Test
    public void pauseAndResumeReturnWhileTheUploadReportsProgress() throws Exception {
        BluetoothDevice device = headband();
        assertTrue(dfu.start(device, image(4000), DfuOptions.builder().estimatedSwapTimeMs(0).build()));
        synchronized (dfu) { // as pause() and resume() hold the manager while they call the controller
            runUntil(() -> callback.percent >= 0);
            assertTrue(callback.percent >= 0);
            // pause records PAUSED, and resume brings back UPLOADING, the phase held in
            // stateBeforePause, as the second UPLOADING in the list shows.
            assertTrue(dfu.pause());
            assertTrue(dfu.resume());
        }
        runUntil(() -> callback.completed || !callback.errors.isEmpty());
        assertEquals(List.of(DfuState.STARTING, DfuState.VALIDATING, DfuState.UPLOADING, DfuState.PAUSED,
                DfuState.UPLOADING, DfuState.TESTING, DfuState.REBOOTING, DfuState.CONFIRMING, DfuState.COMPLETED),
                callback.states);
    }

    @Test
    public void cancelGivesCanceled() throws Exception {
        BluetoothDevice device = headband();
        // The upgrade is started without options and canceled at once, before the looper has run.
        assertTrue(dfu.start(device, image(4000)));
        assertTrue(dfu.cancel());
        runUntil(() -> callback.canceled || !callback.errors.isEmpty());
        // The flag shows that onCanceled ran, which StateChangeTask calls after reporting a change
        // to CANCELED.
        assertEquals(DfuState.CANCELED, dfu.getState());
        assertTrue(callback.canceled);
    }

    @Test
    public void resettingAnUploadInProgressClearsItWithoutThrowing() {
        // headband() is called here only for the device and the permissions; the upload manager
        // gets its own transport to that device.
        ImageUploadManager upload = new ImageUploadManager(new McuMgrBleTransport(RuntimeEnvironment.getApplication(), headband()));
        // The state is set to 2 directly with no upload started, so only resetUpload's handling of
        // that value is exercised: it must not throw and must leave 0.
        upload.state = 2;
        ImageUploadManager.resetUpload(upload);
        assertEquals(0, upload.state);
    }

    @Test
    public void secondStartWhileBusyGivesError3() throws Exception {
        BluetoothDevice device = headband();
        assertTrue(dfu.start(device, image(4000)));
        // The second start is refused while the first one is running.
        assertFalse(dfu.start(device, image(4000)));
        // The error arrives through the main looper, so the looper is drained before checking that
        // exactly one error, code 3, was recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3), callback.errors);
    }
}
