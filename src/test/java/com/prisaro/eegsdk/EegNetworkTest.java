/*
 * Checks the SDK's two network uses, the activation report and the firmware check, against a
 * FirmwareBackend started for each test. The backend records each report body in activations and
 * each check query in checks. This work runs on the SDK's executors rather than the main looper.
 * settle therefore waits for the given executor to reach an empty task and only then idles the
 * looper to deliver callbacks.
 */
package com.prisaro.eegsdk;

import static com.prisaro.eegsdk.EegLinkTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.eeg.device.ActivationReporter;
import app.eeg.device.FirmwareService;

import com.prisaro.eegsdk.model.EegError;

import host.FirmwareBackend;
import host.Headband;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * S2 and S3: the activation report and the firmware check against the stand-in backend. The run
 * points firmware.example at 127.0.0.1 (-Djdk.net.hosts.file=src/test/resources/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class EegNetworkTest {
    FirmwareBackend backend;
    ZytwEegClient client;
    EegLinkTest.Events events = new EegLinkTest.Events();

    @Before
    public void setUp() throws Exception {
        backend = FirmwareBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // The Headband is not kept, because these tests only need it to be found and connected.
        new Headband("C0:FF:EE:00:00:02", "LC_EEG_02").advertise();
        client = new ZytwEegClient(app);
        client.setCallback(events);
    }

    /** Waits for the SDK's network thread to finish what it was given, then runs the callbacks. */
    static void settle(java.util.concurrent.ExecutorService executor) throws Exception {
        // The future of the empty task completes once the executor has run it. get bounds the wait
        // at 30 seconds and throws TimeoutException instead of hanging.
        executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void activationReportedOncePerDevice() throws Exception {
        EegLinkTest.scanAndConnect(client, events);
        // Connecting alone produces one report. Its fields come from the scan result (address,
        // name) and from the device info read on connect.
        settle(ActivationReporter.EXECUTOR);
        assertEquals(1, backend.activations.size());
        JSONObject report = new JSONObject(backend.activations.get(0));
        assertEquals("C0:FF:EE:00:00:02", report.getString("macAddress"));
        assertEquals("LC_EEG_02", report.getString("deviceName"));
        assertEquals("LC-EEG-A1", report.getString("modelNumber"));
        assertEquals("1.0.0", report.getString("firmwareRevision"));
        assertEquals("SN0001", report.getString("serialNumber"));

        // A second device-info query for the same device must not send another report, so the
        // count stays 1 after settling.
        client.queryDeviceInfo();
        idle();
        settle(ActivationReporter.EXECUTOR);
        assertEquals(1, backend.activations.size());
    }

    @Test
    public void firmwareCheckDeliversLatest() throws Exception {
        EegLinkTest.scanAndConnect(client, events);
        client.queryLatestFirmware();
        settle(FirmwareService.EXECUTOR);
        // The check's query string carries the model, hardware revision and current firmware
        // revision read from the connected device.
        assertEquals("modelNumber=LC-EEG-A1&hardwareRevision=A1&currentFirmwareRevision=1.0.0", backend.checks.get(0));
        assertTrue(events.firmware.isUpdateAvailable());
        assertEquals("1.1.0", events.firmware.getLatest().versionName);
        assertEquals(Arrays.asList(), events.errors);
    }

    @Test
    public void firmwareCheckNeedsConnection() {
        // No connect happens first. The test only idles the main looper, so the
        // DEVICE_NOT_CONNECTED error must arrive there without waiting on
        // FirmwareService.EXECUTOR.
        client.queryLatestFirmware();
        idle();
        assertEquals(Arrays.asList(EegError.DEVICE_NOT_CONNECTED), events.errors);
    }

    @Test
    public void refusedFirmwareCheckGivesError9() throws Exception {
        // backend.code is set to "0" before connecting. The test expects the resulting check to
        // surface as exactly one FIRMWARE_CHECK_FAILED error.
        backend.code = "0";
        EegLinkTest.scanAndConnect(client, events);
        client.queryLatestFirmware();
        settle(FirmwareService.EXECUTOR);
        assertEquals(Arrays.asList(EegError.FIRMWARE_CHECK_FAILED), events.errors);
    }
}
