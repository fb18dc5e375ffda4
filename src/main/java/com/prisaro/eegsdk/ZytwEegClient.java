/*
 * Drives one Bluetooth LE EEG headset from scan to streaming data. Scan results are turned into
 * EegDevice records, reported once per scan. A connection goes through service discovery, checks
 * for the UART-style data service, enables TX notifications, and only then opens the
 * GattOperationQueue. Every later read and write goes through that queue. Incoming notification
 * bytes go through frameParser; each complete frame is decoded and posted to the main looper as
 * device info, battery, sample rate, EEG or IMU data. Device information is gathered by a chain of
 * standard DIS reads, followed by a custom query command, and resetConnection clears all of this
 * per-connection state.
 */
package com.prisaro.eegsdk;

import app.eeg.EegTask;

import permission.PermissionChecker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.eeg.device.ActivationReporter;
import app.eeg.device.CharacteristicReadTask;
import app.eeg.device.ClientHolder;
import app.eeg.device.DeviceEventTask;
import app.eeg.device.DeviceInfoQueryCompletion;
import app.eeg.device.EegScanCallback;
import app.eeg.device.EmptyEegCallback;
import app.eeg.device.ErrorCallbackRunnable;
import app.eeg.device.FirmwareCheckTask;
import app.eeg.device.FirmwareService;
import app.eeg.device.GattCallbackHandler;
import app.eeg.device.GattOperation;
import app.eeg.device.GattOperationQueue;
import app.eeg.link.DispatchRunnable;

import read.CharacteristicReadOperation;
import write.GattWriteTask;
import callback.BatteryReadCallback;
import battery.BatteryLevelTask;
import errors.ErrorReporter;
import attention.AttentionAnalyzer;
import app.analysis.filter.MeditationAnalyzer;

import com.prisaro.eegsdk.analysis.EegBandPowerAnalyzer;
import com.prisaro.eegsdk.model.DeviceInfo;
import com.prisaro.eegsdk.model.EegData;
import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.eegsdk.model.EegError;
import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.model.SampleRateResponse;
import com.prisaro.eegsdk.model.ScanResponseInfo;
import com.prisaro.eegsdk.protocol.BleAdvertisementParser;
import com.prisaro.eegsdk.protocol.EegFrame;
import com.prisaro.eegsdk.protocol.EegFrameParser;
import com.prisaro.eegsdk.protocol.EegProtocol;
import com.prisaro.eegsdk.protocol.EegProtocolCodec;
import com.prisaro.eegsdk.protocol.ProtocolException;
import com.prisaro.eegsdk.util.Bytes;

import java.util.HashSet;
import java.util.UUID;

/**
 * Holds both the shared connection state and the static handlers, which take the client as an
 * argument. Most fields are plain; only servicesReady and dfuAvailable are volatile, and the
 * queue's fields are changed under the queue's own monitor.
 */
public final class ZytwEegClient {

    /**
     * Standard Bluetooth SIG Device Information Service characteristic UUIDs, here the Hardware
     * Revision String. handleServicesDiscovered looks each one up in the DIS service, and
     * readNextDeviceInfo walks them in the order hardware, firmware, software, manufacturer,
     * model, serial.
     */
    public static final UUID HARDWARE_REVISION_UUID =
            UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID SOFTWARE_REVISION_UUID =
            UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID MANUFACTURER_NAME_UUID =
            UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER_UUID =
            UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER_UUID =
            UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

    /**
     * A single shared instance that the constructor and setCallback put in place of a null
     * callback.
     */
    public static final EmptyEegCallback DEFAULT_CALLBACK = new EmptyEegCallback();
    /**
     * Bound to the main looper, so every posted task and every ErrorReporter call given this
     * handler delivers its result on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fed each notification value through appendAll, which yields the complete frames found so
     * far; resetConnection calls reset so bytes from one connection are not joined to the next.
     */
    public final EegFrameParser frameParser = new EegFrameParser();
    public final EegBandPowerAnalyzer bandPowerAnalyzer = new EegBandPowerAnalyzer();
    public final Context appContext;
    /**
     * Raw set of String keys, each a device address or an identity-hash fallback; startScan clears
     * it, so each device is reported at most once per scan.
     */
    public final HashSet seenDeviceKeys = new HashSet();
    /**
     * Carries the active flag, the pending list and the current operation; resetConnection and
     * handleServicesDiscovered close it, and startSamplingIfReady opens it, always while holding
     * its monitor.
     */
    public final GattOperationQueue gattQueue = new GattOperationQueue();
    public final ActivationReporter activationReporter;
    public final FirmwareService firmwareChecker;
    public final AttentionAnalyzer attentionAnalyzer;
    public final MeditationAnalyzer meditationAnalyzer;

    public ZytwEegCallback callback;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner leScanner;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic rxCharacteristic;
    public BluetoothGattCharacteristic batteryLevelCharacteristic;
    public BluetoothGattCharacteristic manufacturerNameCharacteristic;
    public BluetoothGattCharacteristic modelNumberCharacteristic;
    public BluetoothGattCharacteristic serialNumberCharacteristic;
    public BluetoothGattCharacteristic hardwareRevisionCharacteristic;
    public BluetoothGattCharacteristic firmwareRevisionCharacteristic;
    public BluetoothGattCharacteristic softwareRevisionCharacteristic;
    public DeviceInfo deviceInfo;
    public EegDevice eegDevice;
    /**
     * Set to -1 by the constructor and again by resetConnection; nothing in this class writes
     * another value.
     */
    public int sampleRateHz;
    public boolean scanning;
    /**
     * Becomes true only in startSamplingIfReady, after notifications are enabled; isConnected and
     * writeWithGatt both require it.
     */
    public volatile boolean servicesReady;
    public volatile boolean dfuAvailable;
    /**
     * Keeps discoverServicesIfNeeded from starting discovery twice on one connection;
     * connectDevice and resetConnection clear it.
     */
    public boolean servicesDiscoveryStarted;
    /**
     * Set when a DIS read chain starts with a live gatt; the end of the chain clears it and sends
     * the custom device-info command once.
     */
    public boolean disReadPending;
    /**
     * Blocks a second device-info query while one runs; it is cleared when the chain finishes,
     * when a device-info frame arrives, or on reset.
     */
    public boolean queryInProgress;
    /**
     * While true, the query's read and write operations are created with reportFailure false, so
     * their failures are not reported.
     */
    public boolean silentQuery;
    /**
     * Set when services are validated for a known device; startSamplingIfReady consumes it, so the
     * setup finishes at most once.
     */
    public boolean samplingPending;
    /**
     * Count of notification descriptor writes still outstanding; startSamplingIfReady refuses to
     * proceed while it is above zero.
     */
    public int pendingDescriptorWrites;
    public final EegScanCallback scanCallback = new EegScanCallback(this);
    public final GattCallbackHandler gattCallback;

    /**
     * Continues the DIS read chain after completedUuid has been read: it picks the next
     * characteristic in queryOrder that was discovered and skips missing ones. For example, after
     * the firmware revision is read with no software revision present, the manufacturer name is
     * read next. A completedUuid not in the list selects nothing and ends the chain.
     */
    public static void readNextDeviceInfo(ZytwEegClient client, UUID completedUuid) {
        boolean nextAfterCompleted = false;
        BluetoothGattCharacteristic nextCharacteristic = null;

        UUID[] queryOrder = new UUID[] {
            HARDWARE_REVISION_UUID,
            FIRMWARE_REVISION_UUID,
            SOFTWARE_REVISION_UUID,
            MANUFACTURER_NAME_UUID,
            MODEL_NUMBER_UUID,
            SERIAL_NUMBER_UUID
        };
        // The flag is checked before the equality test, so completedUuid itself is never chosen,
        // only entries after it.
        for (UUID uuid : queryOrder) {
            if (nextAfterCompleted) {
                nextCharacteristic = client.getCharacteristicByUuid(uuid);
                if (nextCharacteristic != null) {
                    break;
                }
            }
            if (uuid.equals(completedUuid)) {
                nextAfterCompleted = true;
            }
        }

        if (nextCharacteristic != null) {
            Log.d("ZytwEegClient",
                    "readNextDeviceInfoCharacteristic(): reading " + nextCharacteristic.getUuid());
            // This is the same EegTask form with code 9 that startDeviceInfoQuery uses as the read
            // callback, so each read leads back here.
            EegTask readCallback = new EegTask(client, nextCharacteristic, 9, false);
            boolean shouldNotify = !client.silentQuery;
            BluetoothGatt gattRef = client.gatt;

            if (gattRef != null) {
                // Failures are reported for a normal query and suppressed for a silent one.
                GattOperation operation = new GattOperation(1, gattRef, nextCharacteristic,
                        readCallback);
                operation.reportFailure = shouldNotify;

                CharacteristicReadOperation readWorker = new CharacteristicReadOperation(client,
                        gattRef, nextCharacteristic, operation);
                CharacteristicReadTask fallbackTask = new CharacteristicReadTask(client,
                        shouldNotify, operation, nextCharacteristic);
                // The follow-up read goes through enqueueFirst, like writeCommand when atFront is
                // true, while the first read of the chain uses enqueue.
                client.gattQueue.enqueueFirst(operation, readWorker, fallbackTask);
                return;
            }
        }
        // Reached when no later DIS characteristic exists or the gatt has gone.
        Log.i("ZytwEegClient", "finishDeviceInfoDisRead(): DIS chain finished");

        // The flag is cleared before the write, so a later call for the same query cannot send the
        // custom command a second time.
        if (client.disReadPending) {
            client.disReadPending = false;
            Log.i("ZytwEegClient",
                    "finishDeviceInfoDisRead(): querying custom command 0x0000");
            byte[] commandPayload = EegProtocolCodec.buildQueryDeviceInfoCommand();
            DeviceInfoQueryCompletion completion = new DeviceInfoQueryCompletion(client);
            // When the write is queued, the completion object finishes the query later; when it is
            // refused, control falls through and the query ends now with the data gathered so far.
            if (client.writeCommand(commandPayload, true, completion, !client.silentQuery)) {
                return;
            }
        }

        DeviceInfo deviceInfo = client.deviceInfo;
        // The flags are cleared before posting, so code run from the posted result can start a new
        // query at once.
        client.queryInProgress = false;
        client.silentQuery = false;

        client.activationReporter.reportActivation(client.eegDevice, deviceInfo);

        // Posts the current deviceInfo, which holds only the fields that were actually read if
        // some reads failed or were missing.
        client.mainHandler.post(new EegTask(client, deviceInfo, 11, false));
    }

    /**
     * A null device, or one without a BluetoothDevice, is reported with code 7 and no connection
     * is attempted.
     */
    public void connect(EegDevice eegDevice) {
        if (eegDevice == null || eegDevice.getBluetoothDevice() == null) {
            ErrorReporter.report(this, 7, "Invalid device", null, mainHandler);
            return;
        }
        connectDevice(eegDevice.getBluetoothDevice(), eegDevice);
    }

    /**
     * Wraps a bare BluetoothDevice in an EegDevice with no scan response data and an RSSI of 0.
     * The name and address fall back to an empty string when they are missing or blocked by a
     * SecurityException.
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            ErrorReporter.report(this, 7, "Invalid device", null, mainHandler);
            return;
        }
        String name = deviceNameOf(bluetoothDevice);
        String address;
        try {
            address = bluetoothDevice.getAddress();
            if (address == null) {
                address = "";
            }
        } catch (SecurityException ex) {
            address = "";
        }
        EegDevice eegDevice = new EegDevice(bluetoothDevice, name, address, null, 0);
        connectDevice(bluetoothDevice, eegDevice);
    }

    /**
     * Works even with no gatt: the state is still cleared, and a device event is posted if a
     * device was recorded.
     */
    public void disconnect() {
        Log.d("ZytwEegClient", "disconnect()");
        resetConnection(gatt, true);
    }

    public boolean isBluetoothAvailable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Needs services to be ready, not just a link, so it stays false from connectGatt until
     * notifications are enabled.
     */
    public boolean isConnected() {
        return servicesReady && gatt != null && rxCharacteristic != null;
    }

    public boolean isDfuServiceAvailable() {
        return dfuAvailable;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Prefers a standard Battery Level read when that characteristic was discovered; otherwise it
     * sends the custom battery command, whose answer arrives as a COMMAND_BATTERY frame in
     * handleFrame. Missing connect permission is reported with code 2.
     */
    public void queryBattery() {
        Log.i("ZytwEegClient", "queryBattery()");
        if (!PermissionChecker.hasPermission(appContext)) {
            ErrorReporter.report(this, 2, "Bluetooth connect permission missing", null, mainHandler);
            return;
        }
        if (batteryLevelCharacteristic != null && gatt != null) {
            Log.i("ZytwEegClient", "queryBattery(): using standard Battery Service read");
            BluetoothGattCharacteristic batteryChar = batteryLevelCharacteristic;
            BatteryReadCallback readCallback =
                    new BatteryReadCallback(this, 7);
            BluetoothGatt gattRef = gatt;
            if (gattRef != null && batteryChar != null) {
                GattOperation operation = new GattOperation(1, gattRef, batteryChar,
                        readCallback);
                operation.reportFailure = true;

                CharacteristicReadOperation readWorker = new CharacteristicReadOperation(this,
                        gattRef, batteryChar, operation);
                CharacteristicReadTask fallbackTask = new CharacteristicReadTask(this,
                        true, operation, batteryChar);

                // Unlike the DIS chain, battery reads join the back of the queue, with failure
                // reporting always on.
                gattQueue.enqueue(operation, readWorker, fallbackTask);
                return;
            }
        }
        Log.i("ZytwEegClient", "queryBattery(): using custom command 0x0002");
        // The return value is ignored: with no gatt, the only sign of failure is a logged warning.
        writeCommand(EegProtocolCodec.buildQueryBatteryCommand(), false, null, true);
    }

    public void queryDeviceInfo() {
        startDeviceInfoQuery(false);
    }

    /**
     * The answer arrives later as a COMMAND_SAMPLE_RATE frame and is posted from handleFrame.
     */
    public void queryDeviceSampleRate() {
        Log.i("ZytwEegClient", "queryDeviceSampleRate()");
        writeCommand(EegProtocolCodec.buildQuerySampleRateCommand(), false, null, true);
    }

    /**
     * Uses the cached deviceInfo, which stays null until a device-info query has stored something;
     * a null cache ends in the code 8 error of the overload.
     */
    public void queryLatestFirmware() {
        if (!isConnected()) {
            ErrorReporter.report(this, 3,
                    "Connect and read device information before checking firmware",
                    null, mainHandler);
            return;
        }
        queryLatestFirmware(deviceInfo);
    }

    /**
     * Trims the model, hardware and firmware strings, with null treated as empty. The model and
     * firmware must be non-empty, but the hardware string may be empty. For example, a model of "
     * abc " and a firmware of "" reports code 8. Otherwise the check runs on service.executor, and
     * a RuntimeException from scheduling is reported as code 9.
     */
    public void queryLatestFirmware(DeviceInfo deviceInfo) {
        FirmwareService service = firmwareChecker;
        String modelNumber = deviceInfo == null ? null : deviceInfo.getModelNumber();
        String hardwareRevision = deviceInfo == null ? null : deviceInfo.getHardwareRevision();
        String firmwareRevision = deviceInfo == null ? null : deviceInfo.getFirmwareRevision();
        ClientHolder holder = new ClientHolder(this);
        String model = modelNumber == null ? "" : modelNumber.trim();
        String hardware = hardwareRevision == null ? "" : hardwareRevision.trim();
        String firmware = firmwareRevision == null ? "" : firmwareRevision.trim();
        if (!model.isEmpty() && !firmware.isEmpty()) {
            try {
                service.executor.execute(
                        new FirmwareCheckTask(service, model, hardware, firmware, holder));
                return;
            } catch (RuntimeException ex) {
                EegError error = new EegError(9, "Unable to schedule firmware check", ex);
                ZytwEegClient target = holder.client;
                ErrorReporter.report(target, error.getCode(), error.getMessage(),
                        error.getCause(), target.mainHandler);
                return;
            }
        }
        EegError error = new EegError(8,
                "Firmware check requires DIS modelNumber and firmwareRevision");
        ErrorReporter.report(this, error.getCode(), error.getMessage(), error.getCause(),
                mainHandler);
    }

    /**
     * API 31 and later need the scan and connect permissions; older versions need the location
     * permissions, of which startScan checks only fine location.
     */
    public static String[] requiredRuntimePermissions() {
        if (Build.VERSION.SDK_INT >= 31) {
            return new String[]{"android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT"};
        }
        return new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"};
    }

    public void setCallback(ZytwEegCallback eegCallback) {
        callback = eegCallback == null ? DEFAULT_CALLBACK : eegCallback;
    }

    /**
     * The rate is passed to the codec without any range check here; like the other commands, it
     * fails with only a log line when there is no gatt.
     */
    public void setDeviceSampleRate(int sampleRate) {
        Log.i("ZytwEegClient", "setDeviceSampleRate(): " + sampleRate + " Hz");
        writeCommand(EegProtocolCodec.buildSetSampleRateCommand(sampleRate), false, null, true);
    }

    /**
     * Checks, in order, that the adapter is on, that the scan permission is granted
     * (BLUETOOTH_SCAN on 31+, fine location before), and that a scanner exists. Each failure is
     * reported and stops the scan.
     */
    public void startScan() {
        Log.d("ZytwEegClient", "startScan()");
        if (!isBluetoothAvailable()) {
            ErrorReporter.report(this, 1, "Bluetooth is unavailable", null, mainHandler);
            return;
        }
        Context context = appContext;
        boolean hasLocationPermission;
        if (Build.VERSION.SDK_INT >= 31) {
            hasLocationPermission = context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == 0;
        } else {
            hasLocationPermission = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
        }
        if (!hasLocationPermission) {
            ErrorReporter.report(this, 2, "Bluetooth scan permission missing", null, mainHandler);
            return;
        }
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner == null) {
            ErrorReporter.report(this, 1, "BluetoothLeScanner is unavailable", null, mainHandler);
            return;
        }
        // Clearing the seen keys lets devices found in an earlier scan be reported again.
        seenDeviceKeys.clear();
        scanning = true;
        // Mode 2 is ScanSettings.SCAN_MODE_LOW_LATENCY; with null filters, every advertiser
        // reaches handleScanResult.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(2)
                .build();
        try {
            leScanner.startScan(null, settings, scanCallback);
            Log.d("ZytwEegClient", "startScan(): scanner started");
        } catch (SecurityException ex) {
            // Since scanning was set before the call, it is reset here so isScanning does not
            // report a scan that never started.
            scanning = false;
            String message = "Bluetooth permission missing while attempting to " + "start BLE scan";
            mainHandler.post(new ErrorCallbackRunnable(this, 2, message, ex));
        }
    }

    /**
     * Does nothing unless a scan is running; without permission it just clears the flag, because
     * the scanner cannot be stopped.
     */
    public void stopScan() {
        Log.d("ZytwEegClient", "stopScan()");
        if (!scanning || leScanner == null) {
            return;
        }
        Context context = appContext;
        boolean hasLocationPermission;
        if (Build.VERSION.SDK_INT >= 31) {
            hasLocationPermission = context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == 0;
        } else {
            hasLocationPermission = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
        }
        if (!hasLocationPermission) {
            scanning = false;
            return;
        }
        try {
            leScanner.stopScan(scanCallback);
        } catch (SecurityException ex) {
            String message = "Bluetooth permission missing while attempting to " + "stop BLE scan";
            mainHandler.post(new ErrorCallbackRunnable(this, 2, message, ex));
        }
        // The flag is cleared even when stopScan threw, so a later startScan is not blocked by it.
        scanning = false;
    }

    /**
     * Closes the queue and empties it first, under its lock, so no queued operation starts against
     * a gatt being torn down. Then all per-connection state is cleared, along with the parsers and
     * both analyzers, each analyzer being reset while holding its own monitor. The device is
     * captured before it is cleared so its event can still be posted. A second call with nothing
     * left posts no event.
     */
    public final void resetConnection(BluetoothGatt bluetoothGatt, boolean disconnectGatt) {
        GattOperationQueue queue = gattQueue;
        synchronized (queue) {
            queue.active = false;
            queue.pending.clear();
            queue.current = null;
        }

        servicesReady = false;
        gatt = null;
        rxCharacteristic = null;
        dfuAvailable = false;
        batteryLevelCharacteristic = null;
        manufacturerNameCharacteristic = null;
        modelNumberCharacteristic = null;
        serialNumberCharacteristic = null;
        hardwareRevisionCharacteristic = null;
        firmwareRevisionCharacteristic = null;
        softwareRevisionCharacteristic = null;
        servicesDiscoveryStarted = false;
        disReadPending = false;
        queryInProgress = false;
        silentQuery = false;
        samplingPending = false;
        pendingDescriptorWrites = 0;
        deviceInfo = null;
        frameParser.reset();
        bandPowerAnalyzer.reset();

        synchronized (attentionAnalyzer) {
            attentionAnalyzer.reset();
        }

        synchronized (meditationAnalyzer) {
            meditationAnalyzer.reset();
        }
        sampleRateHz = -1;
        EegDevice disconnectedDevice = eegDevice;
        eegDevice = null;
        // With disconnectGatt false, disconnect() is skipped, but close() still runs for any
        // non-null gatt.
        if (bluetoothGatt != null) {
            if (disconnectGatt) {
                try {
                    bluetoothGatt.disconnect();
                } catch (SecurityException ex) {
                    Log.w("ZytwEegClient", "Bluetooth permission missing while disconnecting GATT", ex);
                }
            }
            try {
                bluetoothGatt.close();
            } catch (SecurityException ex) {
                Log.w("ZytwEegClient", "Bluetooth permission missing while closing GATT", ex);
            }
        }
        if (disconnectedDevice != null) {
            mainHandler.post(new DeviceEventTask(this, disconnectedDevice, 3));
        }
    }

    /**
     * Errors from a gatt that is no longer current are dropped, so a late callback from a closed
     * link cannot tear down a newer connection or report twice.
     */
    public final void handleGattError(BluetoothGatt gatt, int errorCode, String reason) {

        if (gatt != this.gatt) {
            return;
        }
        ErrorReporter.report(this, errorCode, reason, null, mainHandler);
        resetConnection(gatt, true);
    }

    /**
     * Starts with the first discovered DIS characteristic, in the same order readNextDeviceInfo
     * uses, so the chain resumes from that UUID. With no DIS characteristic or no gatt, it sends
     * the custom command instead. If that cannot be queued, the query ends at once with the cached
     * info.
     */
    public final void startDeviceInfoQuery(boolean isSilent) {
        Log.i("ZytwEegClient", "queryDeviceInfo(): silent=" + isSilent);

        if (queryInProgress) {
            Log.d("ZytwEegClient",
                    "queryDeviceInfo(): a query is already in progress");
            return;
        }

        queryInProgress = true;
        silentQuery = isSilent;
        // An existing deviceInfo is kept, so values from earlier reads survive; otherwise a
        // placeholder is created with sampling false and raw state 0.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(false, 0);
        }
        // With no gatt there is nothing to read, so the custom command is not marked as pending.
        disReadPending = gatt != null;

        BluetoothGattCharacteristic startChar = hardwareRevisionCharacteristic;
        if (startChar == null) {
            startChar = firmwareRevisionCharacteristic;
        }
        if (startChar == null) {
            startChar = softwareRevisionCharacteristic;
        }
        if (startChar == null) {
            startChar = manufacturerNameCharacteristic;
        }
        if (startChar == null) {
            startChar = modelNumberCharacteristic;
        }
        if (startChar == null) {
            startChar = serialNumberCharacteristic;
        }

        if (startChar != null) {
            Log.i("ZytwEegClient",
                    "startDeviceInfoDisRead(): reading " + startChar.getUuid());
            EegTask readCallback = new EegTask(this, startChar, 9, false);
            boolean shouldNotify = !this.silentQuery;
            BluetoothGatt gattRef = this.gatt;

            if (gattRef != null) {
                GattOperation operation = new GattOperation(1, gattRef, startChar,
                        readCallback);
                operation.reportFailure = shouldNotify;

                CharacteristicReadOperation readWorker =
                        new CharacteristicReadOperation(this, gattRef, startChar, operation);
                CharacteristicReadTask fallbackTask =
                        new CharacteristicReadTask(this, shouldNotify, operation, startChar);

                this.gattQueue.enqueue(operation, readWorker, fallbackTask);
                return;
            }
        }

        // No DIS read is queued, so the end-of-chain path in readNextDeviceInfo will not run for
        // this query.
        disReadPending = false;
        Log.i("ZytwEegClient",
                "queryDeviceInfo(): DIS not found, using custom command 0x0000");
        byte[] command = EegProtocolCodec.buildQueryDeviceInfoCommand();
        DeviceInfoQueryCompletion completion = new DeviceInfoQueryCompletion(this);

        // A refused write, as when gatt is null, ends the query here exactly as readNextDeviceInfo
        // does, still posting the placeholder or cached info.
        if (!writeCommand(command, false, completion, !this.silentQuery)) {
            DeviceInfo deviceInfo = this.deviceInfo;
            queryInProgress = false;
            silentQuery = false;
            activationReporter.reportActivation(eegDevice, deviceInfo);
            mainHandler.post(new EegTask(this, deviceInfo, 11, false));
        }
    }

    /**
     * Only the six DIS UUIDs map to fields; any other UUID, or null, gives null, because each
     * equals test on null is false.
     */
    public final BluetoothGattCharacteristic getCharacteristicByUuid(UUID uuid) {
        if (HARDWARE_REVISION_UUID.equals(uuid)) {
            return hardwareRevisionCharacteristic;
        }
        if (FIRMWARE_REVISION_UUID.equals(uuid)) {
            return firmwareRevisionCharacteristic;
        }
        if (SOFTWARE_REVISION_UUID.equals(uuid)) {
            return softwareRevisionCharacteristic;
        }
        if (MANUFACTURER_NAME_UUID.equals(uuid)) {
            return manufacturerNameCharacteristic;
        }
        if (MODEL_NUMBER_UUID.equals(uuid)) {
            return modelNumberCharacteristic;
        }
        if (SERIAL_NUMBER_UUID.equals(uuid)) {
            return serialNumberCharacteristic;
        }
        return null;
    }

    /**
     * Despite the name, this merges: the sampling flag and raw state come from the parsed frame,
     * and the six DIS strings come from the cached deviceInfo. With no cache, the strings are
     * whatever the DeviceInfo constructor leaves. The argument must not be null.
     */
    public final DeviceInfo copyDeviceInfo(DeviceInfo deviceInfo) {
        DeviceInfo merged = new DeviceInfo(deviceInfo.isSamplingEnabled(),
                deviceInfo.getRawState());
        DeviceInfo existing = this.deviceInfo;
        if (existing == null) {
            return merged;
        }

        merged.setHardwareRevision(existing.getHardwareRevision());
        merged.setFirmwareRevision(existing.getFirmwareRevision());
        merged.setSoftwareRevision(existing.getSoftwareRevision());
        merged.setManufacturerName(existing.getManufacturerName());
        merged.setModelNumber(existing.getModelNumber());
        merged.setSerialNumber(existing.getSerialNumber());
        return merged;
    }

    /**
     * Both public connect overloads reject a null BluetoothDevice before calling this. The scan is
     * stopped, and disconnect tears down any previous link, which posts its device's event, before
     * the new device is recorded. The event with code 1 is posted before connectGatt is called.
     */
    public final void connectDevice(BluetoothDevice bluetoothDevice, EegDevice eegDevice) {
        if (!isBluetoothAvailable()) {
            ErrorReporter.report(this, 1, "Bluetooth is unavailable", null, mainHandler);
            return;
        }
        if (!PermissionChecker.hasPermission(appContext)) {
            ErrorReporter.report(this, 2, "Bluetooth connect permission missing", null, mainHandler);
            return;
        }
        stopScan();
        disconnect();
        this.eegDevice = eegDevice;
        servicesDiscoveryStarted = false;
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("connect(): ");
        String address = "";
        if (bluetoothDevice != null) {
            try {
                String rawAddress = bluetoothDevice.getAddress();
                if (rawAddress != null) {
                    address = rawAddress;
                }
            } catch (SecurityException ex) {
                address = "";
            }
        }
        logMessage.append(address);
        logMessage.append(" name=");
        logMessage.append(deviceNameOf(bluetoothDevice));
        Log.d("ZytwEegClient", logMessage.toString());
        mainHandler.post(new DeviceEventTask(this, eegDevice, 1));
        try {
            // With autoConnect false, a direct connection is attempted; the results arrive through
            // gattCallback.
            gatt = bluetoothDevice.connectGatt(appContext, false, gattCallback);
        } catch (SecurityException ex) {
            // gatt stays null after the earlier disconnect, so only the device needs to be
            // cleared.
            this.eegDevice = null;
            String message = "Bluetooth permission missing while attempting to " + "connect GATT";
            mainHandler.post(new ErrorCallbackRunnable(this, 2, message, ex));
        }
    }

    /**
     * Returns false only for empty data or a missing gatt; true means the write was queued, not
     * sent. The bytes are cloned so that later changes by the caller cannot alter a queued write.
     * The characteristic is left null here, and writeWithGatt fills it in with rxCharacteristic.
     */
    public final boolean writeCommand(byte[] data, boolean atFront, DeviceInfoQueryCompletion onComplete,
                                      boolean shouldNotify) {
        if (data == null || data.length == 0) {
            Log.w("ZytwEegClient", "write(): data is null or empty");
            return false;
        }
        BluetoothGatt gattRef = gatt;
        if (gattRef == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("write(): gatt is null. connected=");
            sb.append(eegDevice != null);
            Log.w("ZytwEegClient", sb.toString());
            return false;
        }
        byte[] dataClone = data.clone();

        GattOperation gattOperation = new GattOperation(2, gattRef, null, onComplete);
        gattOperation.reportFailure = shouldNotify;

        GattWriteTask writeTask = new GattWriteTask(this, gattOperation, dataClone, false);
        DispatchRunnable dispatchRunnable = new DispatchRunnable(this, shouldNotify, gattOperation);
        if (atFront) {
            gattQueue.enqueueFirst(gattOperation, writeTask, dispatchRunnable);
        } else {
            gattQueue.enqueue(gattOperation, writeTask, dispatchRunnable);
        }
        return true;
    }

    /**
     * Refuses the write when the operation was built for an older gatt, when services are not
     * ready, when RX is missing, or when permission is missing. The refusal returns false like any
     * failed start.
     */
    public static boolean writeWithGatt(ZytwEegClient client, GattOperation gattOperation,
                                        byte[] payload) {

        BluetoothGatt queueGatt = gattOperation.gatt;
        BluetoothGattCharacteristic rxCharacteristic = client.rxCharacteristic;

        if (queueGatt != client.gatt || !client.servicesReady || rxCharacteristic == null
                || !PermissionChecker.hasPermission(client.appContext)) {
            return false;
        }

        gattOperation.characteristic = rxCharacteristic;

        int properties = rxCharacteristic.getProperties();

        // Bit 0x04 is write-without-response and 0x08 is write-with-response. For example,
        // properties 0x04 give type 1 (WRITE_TYPE_NO_RESPONSE), while 0x0C or 0x08 give type 2
        // (WRITE_TYPE_DEFAULT).
        boolean hasWriteNoResponse = (properties & 4) != 0;
        boolean hasWriteWithResponse = (properties & 8) != 0;
        int writeType = (hasWriteNoResponse && !hasWriteWithResponse) ? 1 : 2;

        rxCharacteristic.setWriteType(writeType);

        try {
            // Before API 33, the deprecated setValue plus writeCharacteristic returns a boolean;
            // from 33, the call returns a status code where 0 is BluetoothStatusCodes.SUCCESS.
            if (Build.VERSION.SDK_INT < 33) {

                rxCharacteristic.setValue(payload);
                boolean startedOldApi = queueGatt.writeCharacteristic(rxCharacteristic);
                Log.d("ZytwEegClient",
                        "write(): (pre-API33) type=" + writeType
                                + " ok=" + startedOldApi + " bytes=" + payload.length
                                + " hex=" + Bytes.toHex(payload));
                return startedOldApi;

            } else {

                int startedNewApi = queueGatt.writeCharacteristic(rxCharacteristic, payload,
                        writeType);

                Log.d("ZytwEegClient",
                        "write(): (API33+) type=" + writeType
                                + " status=" + startedNewApi + " bytes=" + payload.length
                                + " hex=" + Bytes.toHex(payload));

                if (startedNewApi == 0) {
                    return true;
                }
            }

        } catch (SecurityException ex) {
            // The operation is marked before false is returned, so the denial is recorded on the
            // operation rather than lost among other failures.
            gattOperation.permissionDenied = true;
            Log.w("ZytwEegClient",
                    "Bluetooth permission missing while writing characteristic", ex);
        }
        return false;
    }

    /**
     * Finishes the setup once per connection: it needs a pending sampling flag, no outstanding
     * descriptor writes, a device and a gatt, and services not yet ready. The sample-rate query is
     * queued with atFront true before the queue opens. servicesReady must be true before the
     * drain, because writeWithGatt refuses writes otherwise. A silent DIS query follows, then the
     * device event with code 2.
     */
    public final void startSamplingIfReady() {
        if (!samplingPending || pendingDescriptorWrites > 0 || eegDevice == null || gatt == null
                || servicesReady) {
            return;
        }
        samplingPending = false;
        writeCommand(EegProtocolCodec.buildQuerySampleRateCommand(), true, null, true);
        servicesReady = true;
        GattOperationQueue queue = gattQueue;
        synchronized (queue) {
            queue.active = true;
            queue.drainQueue();
        }
        startDeviceInfoQuery(true);
        mainHandler.post(new DeviceEventTask(this, eegDevice, 2));
    }

    /**
     * The flag is set before discoverServices, so repeated connection callbacks start discovery
     * only once; both failure cases go through handleGattError, which ignores a stale gatt.
     */
    public static void discoverServicesIfNeeded(ZytwEegClient client, BluetoothGatt gatt) {

        if (client.servicesDiscoveryStarted) {
            Log.d("ZytwEegClient", "discoverServicesIfNeeded(): already started");
            return;
        }

        client.servicesDiscoveryStarted = true;

        boolean discoveryStarted;
        try {
            discoveryStarted = gatt.discoverServices();

        } catch (SecurityException ex) {
            client.handleGattError(gatt, 2,
                    "Bluetooth connect permission missing while discovering services");
            return;
        }

        Log.d("ZytwEegClient",
                "discoverServicesIfNeeded(): ok=" + discoveryStarted);

        if (!discoveryStarted) {
            client.handleGattError(gatt, 7,
                    "discoverServices failed to start");
        }
    }

    /**
     * Never returns null: a null device, a SecurityException or a missing name all give an empty
     * string.
     */
    public static String deviceNameOf(BluetoothDevice device) {
        String name;
        if (device == null) {
            return "";
        }
        try {
            name = device.getName();
        } catch (SecurityException ex) {
            return "";
        }
        return name == null ? "" : name;
    }

    /**
     * A standard Battery Level value is one unsigned byte from 0 to 100. The & 0xff makes 0xC8
     * read as 200, which is rejected as code 6 instead of becoming -56. Returns true only when the
     * level was posted.
     */
    public final boolean handleBatteryLevel(byte[] payload, String source) {
        if (payload == null || payload.length != 1) {
            ErrorReporter.report(this, 6,
                    "Invalid standard battery value length from " + source,
                    null, mainHandler);
            return false;
        }
        int batteryLevel = payload[0] & 0xff;
        if (batteryLevel > 100) {
            ErrorReporter.report(this, 6,
                    "Invalid standard battery percent from "
                            + source + ": " + batteryLevel,
                    null, mainHandler);
            return false;
        }
        Log.i("ZytwEegClient",
                "Battery Level (" + source + ")=" + batteryLevel + "%");
        mainHandler.post(new BatteryLevelTask(this, batteryLevel, 2));
        return true;
    }

    /**
     * Dispatches a decoded frame by command. A device-info frame ends any query, silent or not, by
     * clearing the flags, reporting activation and posting the merged info. Upload frames are
     * split by a peeked data type into EEG and IMU; any other type throws, and that exception and
     * every other ProtocolException become an error posted with code 6 instead of reaching
     * handleNotify.
     */
    public final void handleFrame(EegFrame frame, long receiveTimestampNs) {
        try {
            if (frame.getCommand() != EegProtocol.COMMAND_EEG_DATA) {
                Log.d("ZytwEegClient",
                        "handleFrame(): command=0x" + Integer.toHexString(frame.getCommand())
                                + " payloadLength=" + frame.getPayloadLength());
            }

            if (frame.getCommand() == EegProtocol.COMMAND_DEVICE_INFO) {
                DeviceInfo parsedInfo = EegProtocolCodec.parseDeviceInfo(frame);
                // Merged through copyDeviceInfo so DIS strings read earlier in the chain are not
                // lost when the custom command answers.
                deviceInfo = copyDeviceInfo(parsedInfo);
                Log.d("ZytwEegClient",
                        "handleFrame(): parsed device info state=0x"
                                + Integer.toHexString(deviceInfo.getRawState()));
                DeviceInfo currentDeviceInfo = deviceInfo;
                queryInProgress = false;
                silentQuery = false;
                activationReporter.reportActivation(eegDevice, currentDeviceInfo);
                mainHandler.post(new EegTask(this, currentDeviceInfo, 11, false));

            } else if (frame.getCommand() == EegProtocol.COMMAND_BATTERY) {
                int batteryPercent = EegProtocolCodec.parseBatteryPercent(frame);
                Log.d("ZytwEegClient", "handleFrame(): parsed battery percent=" + batteryPercent);
                mainHandler.post(new BatteryLevelTask(this, batteryPercent, 2));

            } else if (frame.getCommand() == EegProtocol.COMMAND_SAMPLE_RATE) {
                SampleRateResponse response = EegProtocolCodec.parseSampleRateResponse(frame);
                Log.d("ZytwEegClient",
                        "handleFrame(): parsed sample rate result=" + response.getResult()
                                + " rateCode=" + response.getRateCode()
                                + " sampleRateHz=" + response.getSampleRateHz());
                mainHandler.post(new EegTask(this, response, 12, false));

            } else if (frame.getCommand() == EegProtocol.COMMAND_EEG_DATA) {
                // Level 2 is Log.VERBOSE; the check skips building the payload description when
                // verbose logging is off.
                if (Log.isLoggable("ZytwEegClient", 2)) {
                    Log.v("ZytwEegClient",
                            "handleFrame(): data upload " + EegProtocolCodec.describeDataPayload(
                                    frame));
                }
                int dataType = EegProtocolCodec.peekUploadDataType(frame);

                if (dataType == EegProtocol.EEG_DATA_TYPE) {
                    EegData eegData = EegProtocolCodec.parseEegData(frame, receiveTimestampNs);
                    Log.v("ZytwEegClient",
                            "handleFrame(): EEG parsed sn=" + eegData.getSequenceNumber());
                    mainHandler.post(new EegTask(this, eegData, 13, false));

                } else if (dataType == EegProtocol.IMU_DATA_TYPE) {
                    ImuData imuData = EegProtocolCodec.parseImuData(frame, receiveTimestampNs);
                    Log.v("ZytwEegClient",
                            "handleFrame(): IMU parsed sn=" + imuData.getSequenceNumber());
                    mainHandler.post(new EegTask(this, imuData, 7, false));

                } else {
                    throw new ProtocolException("Unsupported upload data type");
                }

            } else {
                Log.w("ZytwEegClient",
                        "handleFrame(): unsupported command=0x"
                                + Integer.toHexString(frame.getCommand()));
            }

        } catch (ProtocolException ex) {
            Log.e("ZytwEegClient",
                    "handleFrame(): parse failed " + ex.getMessage());
            String message = ex.getMessage();

            mainHandler.post(new ErrorCallbackRunnable(this, 6, message, ex));
        }
    }

    /**
     * Builds one verbose line for a raw notification. The header fields are read only when at
     * least 4 bytes exist, and the CRCs only when the whole expected frame is present; header
     * errors are added to the text rather than thrown. The hex preview stops at 32 bytes, so a
     * 50-byte packet shows 32 bytes followed by "...".
     */
    public static void logNotifyPacket(byte[] data) {

        if (data == null) {
            Log.w("ZytwEegClient", "logNotifyPacket(): value is null");
            return;
        }

        StringBuilder message = new StringBuilder();
        message.append("notify bytes=");
        message.append(data.length);

        if (data.length >= 4) {
            try {

                int command = EegFrame.peekCommand(data);
                int payloadLength = EegFrame.peekPayloadLength(data);
                int expectedFrameLength = EegFrame.peekExpectedFrameLength(data);

                message.append(" command=0x");
                message.append(Integer.toHexString(command));

                message.append(" payloadLength=");
                message.append(payloadLength);

                message.append(" expectedFrameLength=");
                message.append(expectedFrameLength);

                if (data.length >= expectedFrameLength) {
                    int expectedCrc = EegFrame.peekExpectedCrc(data);
                    int actualCrc = EegFrame.calculateActualCrc(data);

                    message.append(" expectedCrc=0x");
                    message.append(Integer.toHexString(expectedCrc));

                    message.append(" actualCrc=0x");
                    message.append(Integer.toHexString(actualCrc));
                }

            } catch (ProtocolException ex) {
                message.append(" headerParseError=");
                message.append(ex.getMessage());
            }
        }

        message.append(" hex=");

        byte[] previewBytes;
        if (data.length <= 32) {
            previewBytes = data;
        } else {
            previewBytes = new byte[32];
            System.arraycopy(data, 0, previewBytes, 0, previewBytes.length);
        }

        message.append(Bytes.toHex(previewBytes));

        if (data.length > 32) {
            message.append("...");
        }

        Log.v("ZytwEegClient", message.toString());
    }

    /**
     * Keeps the application context, so the client does not hold on to the caller's context, and
     * assigns it before the analyzers are built with it. If no BluetoothManager is returned, the
     * adapter stays null and isBluetoothAvailable is false, so scan and connect report code 1.
     */
    public ZytwEegClient(Context base) {
        callback = DEFAULT_CALLBACK;
        this.sampleRateHz = -1;
        activationReporter = new ActivationReporter();
        firmwareChecker = new FirmwareService();
        gattCallback = new GattCallbackHandler(this);
        appContext = base.getApplicationContext();
        attentionAnalyzer = new AttentionAnalyzer(appContext, new ClientHolder(this));
        meditationAnalyzer = new MeditationAnalyzer(appContext, new ClientHolder(this));

        BluetoothManager bluetoothManager = (BluetoothManager) appContext.getSystemService(
                "bluetooth");
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * Validates the discovered services and enables notifications. Writes are held back
     * (servicesReady false, queue inactive) until startSamplingIfReady. Optional characteristics
     * are cleared first so none from an earlier discovery is used. NUS with writable RX and
     * notifying TX is required; Battery, DIS and McuMgr are optional.
     */
    public static void handleServicesDiscovered(ZytwEegClient client, BluetoothGatt gatt) {

        client.servicesReady = false;
        GattOperationQueue queue = client.gattQueue;
        synchronized (queue) {
            queue.active = false;
            queue.drainQueue();
        }

        // Level 3 is Log.DEBUG; the full service listing is walked only when debug logging is
        // enabled.
        if (Log.isLoggable("ZytwEegClient", 3)) {
            Log.d("ZytwEegClient", "handleServicesDiscovered(): Listing all services:");
            for (BluetoothGattService service : gatt.getServices()) {
                Log.d("ZytwEegClient", "  - Service: " + service.getUuid());
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    Log.d("ZytwEegClient",
                            "    * Char: " + characteristic.getUuid()
                                    + " props=" + characteristic.getProperties());
                }
            }
        }

        client.dfuAvailable = false;
        client.batteryLevelCharacteristic = null;
        client.manufacturerNameCharacteristic = null;
        client.modelNumberCharacteristic = null;
        client.serialNumberCharacteristic = null;
        client.hardwareRevisionCharacteristic = null;
        client.firmwareRevisionCharacteristic = null;
        client.softwareRevisionCharacteristic = null;

        BluetoothGattService dataService = gatt.getService(
                EegProtocol.NORDIC_UART_SERVICE_UUID);

        // Missing the data service is fatal: the reason lists every discovered service UUID, and
        // handleGattError resets the connection with code 4.
        if (dataService == null) {
            StringBuilder builder = new StringBuilder();
            for (BluetoothGattService service : gatt.getServices()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(service.getUuid());
            }

            String reason = "NUS data service not found. Device may not implement V1.0.2. "
                    + "services="
                    + builder.toString();
            Log.e("ZytwEegClient",
                    "handleServicesDiscovered(): " + reason);
            client.handleGattError(gatt, 4, reason);
            return;
        }

        client.rxCharacteristic = dataService.getCharacteristic(
                EegProtocol.NORDIC_UART_RX_CHARACTERISTIC_UUID);

        BluetoothGattCharacteristic txCharacteristic = dataService.getCharacteristic(
                EegProtocol.NORDIC_UART_TX_CHARACTERISTIC_UUID);

        // The reason lists each characteristic in the data service with its property bits, to show
        // which one is absent.
        if (client.rxCharacteristic == null || txCharacteristic == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("RX or TX characteristic not found in service ");
            builder.append(dataService.getUuid());
            builder.append(". characteristics=");
            StringBuilder sb = new StringBuilder();
            for (BluetoothGattCharacteristic characteristic : dataService.getCharacteristics()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(characteristic.getUuid());
                sb.append("(props=");
                sb.append(characteristic.getProperties());
                sb.append(')');
            }
            builder.append(sb.toString());
            String reason = builder.toString();
            Log.e("ZytwEegClient",
                    "handleServicesDiscovered(): " + reason);
            client.handleGattError(gatt, 4, reason);
            return;
        }

        int rxProperties = client.rxCharacteristic.getProperties();
        // 12 is 0x04 | 0x08, so RX passes with either write type, matching the two cases
        // writeWithGatt chooses between.
        if ((rxProperties & 12) == 0) {
            client.handleGattError(gatt, 4,
                    "RX characteristic does not support write: "
                            + client.rxCharacteristic.getUuid());
            return;
        }

        int txProperties = txCharacteristic.getProperties();
        // 16 is the notify property; a TX characteristic with only indication support is rejected.
        if ((txProperties & 16) == 0) {
            client.handleGattError(gatt, 4,
                    "TX characteristic does not support notify: "
                            + txCharacteristic.getUuid());
            return;
        }

        Log.i("ZytwEegClient", "handleServicesDiscovered(): RX properties=" + rxProperties);
        Log.i("ZytwEegClient", "handleServicesDiscovered(): TX properties=" + txProperties);
        Log.d("ZytwEegClient",
                "handleServicesDiscovered(): data service and characteristics ready, enable notify");

        // With no recorded device, samplingPending stays false, so startSamplingIfReady never
        // opens the queue for this discovery.
        client.samplingPending = client.eegDevice != null;
        client.pendingDescriptorWrites = 0;

        // Any failure leaves this block and ends in the generic notification error below
        enableNotify:
        if (PermissionChecker.hasPermission(client.appContext)) {
            boolean notificationEnabled;
            try {
                // This only routes notifications on the phone side; the CCC descriptor write
                // further down is what tells the peripheral to send them.
                notificationEnabled = gatt.setCharacteristicNotification(txCharacteristic, true);
            } catch (SecurityException ex) {
                client.handleGattError(gatt, 2,
                        "Bluetooth connect permission missing while enabling notifications");
                break enableNotify;
            }
            if (!notificationEnabled) {
                Log.e("ZytwEegClient",
                        "enableNotify(): setCharacteristicNotification failed");
            } else {
                BluetoothGattDescriptor cccDescriptor =
                        txCharacteristic.getDescriptor(
                                EegProtocol.CLIENT_CHARACTERISTIC_CONFIG_UUID);
                if (cccDescriptor == null) {
                    Log.e("ZytwEegClient",
                            "enableNotify(): CCC descriptor not found");
                } else {
                    byte[] enableNotificationValue =
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    // The optional characteristics are found first: the descriptor write below can
                    // finish the setup before it returns.
                    BluetoothGattService standardBatteryService = gatt.getService(
                            EegProtocol.BATTERY_SERVICE_UUID);
                    if (standardBatteryService != null) {
                        client.batteryLevelCharacteristic =
                                standardBatteryService.getCharacteristic(
                                        EegProtocol.BATTERY_LEVEL_UUID);
                        if (client.batteryLevelCharacteristic != null) {
                            Log.i("ZytwEegClient",
                                    "handleServicesDiscovered(): Found standard Battery Level char");
                        }
                    }
                    BluetoothGattService deviceInfoService = gatt.getService(
                            EegProtocol.DEVICE_INFORMATION_SERVICE_UUID);
                    if (deviceInfoService != null) {
                        client.manufacturerNameCharacteristic =
                                deviceInfoService.getCharacteristic(
                                        MANUFACTURER_NAME_UUID);
                        client.modelNumberCharacteristic =
                                deviceInfoService.getCharacteristic(
                                        MODEL_NUMBER_UUID);
                        client.serialNumberCharacteristic =
                                deviceInfoService.getCharacteristic(
                                        SERIAL_NUMBER_UUID);
                        client.hardwareRevisionCharacteristic =
                                deviceInfoService.getCharacteristic(
                                        HARDWARE_REVISION_UUID);
                        client.firmwareRevisionCharacteristic =
                                deviceInfoService.getCharacteristic(
                                        FIRMWARE_REVISION_UUID);
                        client.softwareRevisionCharacteristic =
                                deviceInfoService.getCharacteristic(
                                        SOFTWARE_REVISION_UUID);
                    }
                    BluetoothGattService bluetoothGattService2 = gatt.getService(
                            EegProtocol.MCUMGR_SERVICE_UUID);
                    if (bluetoothGattService2 != null) {
                        BluetoothGattCharacteristic bluetoothGattCharacteristic =
                                bluetoothGattService2.getCharacteristic(
                                        EegProtocol.MCUMGR_CHARACTERISTIC_UUID);
                        if (bluetoothGattCharacteristic != null) {
                            int mcuMgrProperties =
                                    bluetoothGattCharacteristic.getProperties();
                            // DFU needs both write-without-response (0x04) and notify (0x10) on
                            // the McuMgr characteristic.
                            boolean isDfuAvailable =
                                    (mcuMgrProperties & 4) != 0
                                            && (mcuMgrProperties & 16) != 0;
                            client.dfuAvailable = isDfuAvailable;
                            Log.i("ZytwEegClient",
                                    "handleServicesDiscovered(): McuMgr DFU available="
                                            + isDfuAvailable
                                            + " properties="
                                            + mcuMgrProperties);
                        }
                    }
                    // Counted before the write, which may call onDescriptorWrite before it returns;
                    // a refused write ends in handleGattError, which clears the count.
                    client.pendingDescriptorWrites++;
                    try {
                        if (Build.VERSION.SDK_INT >= 33) {
                            int descriptorWriteStatus = gatt.writeDescriptor(
                                    cccDescriptor, enableNotificationValue);
                            Log.d("ZytwEegClient",
                                    "enableNotify(): writeDescriptor status="
                                            + descriptorWriteStatus);
                            // On API 33 and later, any nonzero status means the write did not
                            // start, and the generic error path is taken.
                            if (descriptorWriteStatus != 0) {
                                break enableNotify;
                            }
                        } else {
                            cccDescriptor.setValue(enableNotificationValue);
                            boolean descriptorWriteOk = gatt.writeDescriptor(cccDescriptor);
                            Log.d("ZytwEegClient",
                                    "enableNotify(): writeDescriptor ok="
                                            + descriptorWriteOk);
                            if (!descriptorWriteOk) {
                                break enableNotify;
                            }
                        }
                    } catch (SecurityException ex) {
                        client.handleGattError(gatt, 2,
                                "Bluetooth connect permission missing while writing notification descriptor");
                        break enableNotify;
                    }
                    // When the count is still above zero, this returns at once, and the setup
                    // finishes only after the count drops to zero.
                    client.startSamplingIfReady();
                    return;
                }
            }
        }
        // Every failure path ends here. After a SecurityException, the first handleGattError has
        // already nulled client.gatt, so this second call sees a stale gatt and reports nothing
        // more.
        client.samplingPending = false;
        client.handleGattError(gatt, 7, "Unable to enable protocol notifications");
    }

    /**
     * The arrival time is read once, before parsing, so every frame completed by this notification
     * carries the same timestamp. Battery Level notifications skip the frame parser entirely.
     */
    public static void handleNotify(ZytwEegClient client,
                                    BluetoothGattCharacteristic characteristic,
                                    byte[] value) {
        long receiveTimestampNs = SystemClock.elapsedRealtimeNanos();

        if (EegProtocol.BATTERY_LEVEL_UUID.equals(characteristic.getUuid())) {
            client.handleBatteryLevel(value, "notify");
            return;
        }

        // 如果数据长度小于20，则打印日志
        if (value != null && value.length < 20) {
            Log.d("ZytwEegClient", "notify control uuid=" + characteristic.getUuid()
                    + " bytes=" + value.length + " hex=" + Bytes.toHex(value));
        }
        try {
            if (Log.isLoggable("ZytwEegClient", 2)) {
                logNotifyPacket(value);
            }

            // A notification may complete no frame, when it is partial, or several; each completed
            // frame is handled in order with the shared timestamp.
            for (EegFrame frame : client.frameParser.appendAll(value)) {
                client.handleFrame(frame, receiveTimestampNs);
            }
        } catch (ProtocolException ex) {
            // Only exceptions thrown by the parser reach here, because handleFrame catches its own
            // ProtocolException and posts it itself.
            Log.e("ZytwEegClient",
                    "handleNotify(): frame parse failed " + ex.getMessage());
            String message = ex.getMessage();
            client.mainHandler.post(
                    new ErrorCallbackRunnable(client, 6, message, ex));
        }
    }

    /**
     * Reports each advertiser once per scan; nothing here filters by service or name. The key is
     * the device address, or, when that is empty or blocked, the hex identity hash of this
     * BluetoothDevice object. The name comes from the scan record, then from the device, then
     * "Unknown BLE Device". The key is stored as the EegDevice address, and the event is posted
     * with code 0.
     */
    public static void handleScanResult(ZytwEegClient client, ScanResult scanResult) {

        if (scanResult == null || scanResult.getDevice() == null) {
            return;
        }

        BluetoothDevice device = scanResult.getDevice();
        String address;
        try {
            address = device.getAddress();
            if (address == null) {
                address = "";
            }
        } catch (SecurityException ex) {
            address = "";
        }

        String deviceKey = address.length() == 0
                ? Integer.toHexString(System.identityHashCode(device))
                : address;

        // Checked before the record is parsed, so repeated advertisements from a known key cost no
        // parsing.
        if (client.seenDeviceKeys.contains(deviceKey)) {
            return;
        }

        byte[] scanRecordBytes;
        if (scanResult.getScanRecord() == null) {
            scanRecordBytes = null;
        } else {
            scanRecordBytes = scanResult.getScanRecord().getBytes();
        }

        ScanResponseInfo scanResponseInfo =
                BleAdvertisementParser.parse(scanRecordBytes);

        String deviceName;
        if (scanResult.getScanRecord() == null) {
            deviceName = deviceNameOf(device);
        } else {
            deviceName = scanResult.getScanRecord().getDeviceName();
        }

        if (deviceName == null || deviceName.length() == 0) {
            deviceName = deviceNameOf(device);
        }

        if (deviceName.length() == 0) {
            deviceName = "Unknown BLE Device";
        }

        // The key is recorded only after the name is resolved, so an earlier return leaves the
        // device free to be reported by a later result.
        client.seenDeviceKeys.add(deviceKey);

        Log.d("ZytwEegClient",
                "handleScanResult(): found " + deviceName
                        + " " + deviceKey
                        + " rssi=" + scanResult.getRssi());

        EegDevice eegDevice = new EegDevice(
                device,
                deviceName,
                deviceKey,
                scanResponseInfo,
                scanResult.getRssi());

        client.mainHandler.post(new DeviceEventTask(client, eegDevice, 0));
    }
}
