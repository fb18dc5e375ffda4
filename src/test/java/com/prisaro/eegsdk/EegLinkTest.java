/*
 * Drives ZytwEegClient through scanning, connecting, queries and disconnecting against a Headband
 * that each setUp advertises. Every callback is recorded in an Events instance, and the tests
 * assert on the recorded lists. The client posts its callbacks to the Robolectric main looper, so
 * each test makes its calls and then runs idle() before it checks anything. EegNetworkTest reuses
 * Events, idle and scanAndConnect and keeps the same order: advertise, create the client, set the
 * callback, scan, then connect.
 */
package com.prisaro.eegsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prisaro.eegsdk.model.DeviceInfo;
import com.prisaro.eegsdk.model.EegData;
import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.eegsdk.model.EegError;
import com.prisaro.eegsdk.model.FirmwareUpdateInfo;
import com.prisaro.eegsdk.model.SampleRateResponse;
import com.prisaro.eegsdk.protocol.EegProtocol;

import host.Headband;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1: the SDK link through ZytwEegClient's public calls, against the stand-in headband. */
@RunWith(RobolectricTestRunner.class)
public class EegLinkTest {

    /** Records what the client reports. */
    static final class Events implements ZytwEegCallback {
        /**
         * Connection lifecycle events are kept as strings in call order, so one assertEquals can
         * compare the whole sequence.
         */
        final List<String> seen = new ArrayList<>();
        final List<EegDevice> found = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        final List<Integer> battery = new ArrayList<>();
        final List<Integer> rates = new ArrayList<>();
        final List<EegData> eeg = new ArrayList<>();
        final List<Float> attention = new ArrayList<>();
        final List<Float> meditation = new ArrayList<>();
        /**
         * Only the latest DeviceInfo and FirmwareUpdateInfo are kept, because each later callback
         * overwrites the field.
         */
        DeviceInfo info;
        FirmwareUpdateInfo firmware;

        @Override public void onDeviceFound(EegDevice device) { found.add(device); }
        @Override public void onConnecting(EegDevice device) { seen.add("connecting"); }
        @Override public void onConnected(EegDevice device) { seen.add("connected"); }
        @Override public void onDisconnected(EegDevice device) { seen.add("disconnected"); }
        @Override public void onError(EegError error) { errors.add(error.getCode()); }
        @Override public void onBattery(int percent) { battery.add(percent); }
        /**
         * Only the rate in Hz is stored, so repeated responses appear as repeated entries rather
         * than being merged.
         */
        @Override public void onSampleRate(SampleRateResponse response) { rates.add(response.getSampleRateHz()); }
        @Override public void onDeviceInfo(DeviceInfo deviceInfo) { info = deviceInfo; }
        @Override public void onFirmwareUpdateInfo(FirmwareUpdateInfo info) { firmware = info; }
        @Override public void onEegData(EegData data) { eeg.add(data); }
        @Override public void onAttention(float value) { attention.add(value); }
        @Override public void onMeditation(float value) { meditation.add(value); }
    }

    Application app;
    Headband band;
    ZytwEegClient client;
    Events events = new Events();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both runtime permissions are granted before the client exists.
        // connectWithoutPermissionGivesError2 later denies CONNECT to reach the error path.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        band = new Headband("C0:FF:EE:00:00:01", "LC_EEG_01");
        // The band advertises before any scan starts, so startScan can report it.
        band.advertise();
        client = new ZytwEegClient(app);
        // The callback is set before any client call, so no early event is lost.
        client.setCallback(events);
    }

    static void idle() {
        // Runs every task already posted to the main looper. Without it, callbacks queued by the
        // client would not have fired when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans, connects the first device found and lets the link come up. */
    static EegDevice scanAndConnect(ZytwEegClient client, Events events) {
        client.startScan();
        idle();
        // Takes the first reported device, which is the only advertised band here. get(0) throws
        // if the scan reported nothing.
        EegDevice device = events.found.get(0);
        client.connect(device);
        idle();
        return device;
    }

    @Test
    public void scanConnectQueryAndDisconnect() {
        EegDevice device = scanAndConnect(client, events);
        assertEquals("LC_EEG_01", device.getName());
        // Connecting alone already delivers the device info and one sample-rate report of 250, so
        // rates holds one entry before any query.
        assertEquals(Arrays.asList("connecting", "connected"), events.seen);
        assertEquals("LC-EEG-A1", events.info.getModelNumber());
        assertEquals("1.0.0", events.info.getFirmwareRevision());
        assertEquals(Arrays.asList(250), events.rates);
        assertTrue(client.isConnected() && client.isDfuServiceAvailable());

        // The battery field is set before queryBattery, and the test expects the reported percent
        // (64) to follow it.
        band.battery = 64;
        client.queryBattery();
        client.setDeviceSampleRate(250);
        client.queryDeviceSampleRate();
        idle();
        assertEquals(Arrays.asList(64), events.battery);
        // Three entries: one from connecting, one reply to setDeviceSampleRate and one to
        // queryDeviceSampleRate.
        assertEquals(Arrays.asList(250, 250, 250), events.rates);

        client.disconnect();
        idle();
        // Index 2, because "connecting" and "connected" were recorded first.
        assertEquals("disconnected", events.seen.get(2));
        assertEquals(Arrays.asList(), events.errors);
    }

    @Test
    public void batteryByCommandWithoutBatteryService() {
        // The battery service is removed before the scan, so the device the client connects to
        // lacks it. The test then expects queryBattery to send COMMAND_BATTERY, which
        // band.commands records.
        band.services.removeIf(s -> s.getUuid().equals(EegProtocol.BATTERY_SERVICE_UUID));
        scanAndConnect(client, events);
        band.battery = 42;
        client.queryBattery();
        idle();
        assertEquals(Arrays.asList(42), events.battery);
        assertTrue(band.commands.contains(EegProtocol.COMMAND_BATTERY));
    }

    @Test
    public void connectWithoutPermissionGivesError2() {
        client.startScan();
        idle();
        // CONNECT is denied after the scan but before connect, so scanning works and only connect
        // fails. seen stays empty because no onConnecting arrives.
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT");
        client.connect(events.found.get(0));
        idle();
        assertEquals(Arrays.asList(EegError.PERMISSION_MISSING), events.errors);
        assertTrue(events.seen.isEmpty());
    }
}
