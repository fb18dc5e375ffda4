/*
 * Runs at most one MCUboot firmware upgrade over BLE at a time and reports progress to a
 * ZytwDfuCallback on the main thread. start validates a copy of the image with DfuImageParser and
 * builds a fresh McuMgrBleTransport and FirmwareUpgradeManager tagged with a new session id. It
 * then stores them in this object's fields and starts the upload. pause, resume and cancel act on
 * that stored controller under the same lock, while failSession and resetSession tear the session
 * down. State changes and errors are posted through mainHandler, so callbacks run later on the
 * main thread rather than inside the calling method.
 */
package com.prisaro.eegsdk.dfu;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callbacks.NoOpDfuCallback;

import com.prisaro.eegsdk.model.EegDevice;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.mcuboot.FirmwareUpgradeManager;
import io.runtime.mcumgr.exception.McuMgrErrorException;
import io.runtime.mcumgr.exception.McuMgrException;

import internal.StateChangeTask;

import listeners.SessionCallback;

import app.eeg.EegTask;

import org.slf4j.LoggerFactory;

/**
 * Single-session MCUboot firmware upgrade manager.
 *
 * <p>Applications must provide the complete, already signed MCUboot image bytes.</p>
 */
public final class ZytwDfuManager {
    /**
     * Default target, and what setCallback stores in place of null, so events always have a
     * receiver.
     */
    public static final NoOpDfuCallback NO_OP_CALLBACK = new NoOpDfuCallback();

    public final Context appContext;
    public final Handler mainHandler;

    public ZytwDfuCallback callback = NO_OP_CALLBACK;
    public DfuState state = DfuState.IDLE;
    public DfuState stateBeforePause = DfuState.STARTING;
    public McuMgrBleTransport session;
    public FirmwareUpgradeManager upgradeController;

    /**
     * sessionCounter only grows; activeSessionId is 0 while idle and otherwise the id of the
     * running session, so reports tagged with an older id are ignored through isActiveSession.
     */
    public long sessionCounter;
    public long activeSessionId;
    public boolean inProgress;
    public boolean paused;

    public ZytwDfuManager(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // Keeps the application context, which outlives any Activity passed in; it is used for the
        // transport and the permission check.
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @NonNull
    public static DfuImageInfo inspectFirmware(@NonNull byte[] imageData) throws DfuImageValidationException {
        return DfuImageParser.parseImage(imageData);
    }

    /**
     * Start a firmware upgrade using default settings.
     */
    public boolean start(@NonNull EegDevice device, @NonNull byte[] imageData) {
        return start(device, imageData, DfuOptions.defaults());
    }

    /**
     * Start a firmware upgrade with explicit options.
     */
    public boolean start(@NonNull EegDevice device, @NonNull byte[] imageData,
                         @NonNull DfuOptions options) {
        return start(device == null ? null : device.getBluetoothDevice(), imageData, options);
    }

    /**
     * Start a firmware upgrade using default settings.
     */
    public boolean start(@NonNull BluetoothDevice device, @NonNull byte[] imageData) {
        return start(device, imageData, DfuOptions.defaults());
    }

    /**
     * Start a firmware upgrade.
     *
     * @param device Bluetooth device
     * @param imageData Firmware image data
     * @param options Upgrade options
     * @return true if upgrade started successfully
     */
    public synchronized boolean start(@NonNull BluetoothDevice device, @NonNull byte[] imageData,
                         @NonNull DfuOptions options) {
        // Each rejection below only posts a DfuError and returns false, leaving state, session
        // fields and the counter untouched; the error reaches the callback after start has
        // returned.
        if (inProgress) {
            notifyError(new DfuError(DfuError.BUSY,
                    "A firmware upgrade is already in progress",
                    state, -1, null));
            return false;
        }
        if (device == null) {
            notifyError(new DfuError(DfuError.INVALID_ARGUMENT,
                    "Bluetooth device is required", state, -1, null));
            return false;
        }
        if (imageData == null || imageData.length == 0) {
            notifyError(new DfuError(DfuError.INVALID_ARGUMENT,
                    "Signed firmware image is empty", state, -1, null));
            return false;
        }
        // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S), so older versions skip
        // this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S&&
                appContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
            notifyError(new DfuError(DfuError.PERMISSION_MISSING,
                    "Bluetooth connect permission missing", state, -1, null));
            return false;
        }

        DfuOptions safeOptions = options == null ? DfuOptions.defaults() : options;
        // The validated copy is the same array handed to the controller, so later edits to
        // imageData cannot change what is uploaded.
        byte[] imageCopy = imageData.clone();
        try {
            inspectFirmware(imageCopy);
        } catch (DfuImageValidationException exception) {
            notifyError(new DfuError(DfuError.INVALID_FIRMWARE,
                    exception.getMessage(), state, -1, exception));
            return false;
        }

        // Ids start at 1, so the 0 that resetSession writes never matches a real session.
        long sessionId = ++sessionCounter;
        McuMgrBleTransport newSession = new McuMgrBleTransport(appContext, device);
        FirmwareUpgradeManager controller = new FirmwareUpgradeManager(
                newSession,
                new SessionCallback(this, sessionId)
        );

        // Reports come on the main thread: pause(), resume() and cancel() call the controller under
        // this manager's lock, which a report from the controller's own thread would wait for.
        controller.setCallbackOnUiThread(true);

        // Numeric upgrade mode expected by the upgrade controller
        DfuMode mode = safeOptions.getMode();
        // For example, TEST_ONLY gives 1 and selects Mode.values()[0]; any mode not listed,
        // including null, gives 3 and index 2.
        int upgradeMode = mode == DfuMode.CONFIRM_ONLY
                ? 2
                : (mode == DfuMode.TEST_ONLY
                ? 1
                : (mode == DfuMode.NONE
                ? 4
                : 3));
        if (controller.isInProgress()) {
            LoggerFactory.getLogger(FirmwareUpgradeManager.class).info("Firmware upgrade is already in progress");
        } else {
            controller.setMode(FirmwareUpgradeManager.Mode.values()[upgradeMode - 1]);
        }


        // Options are clamped: a negative swap time becomes 0, and a window capacity or memory
        // alignment of 0 or less becomes 1.
        FirmwareUpgradeManager.Settings imageUpgradeSettings =new FirmwareUpgradeManager.Settings.Builder()
                .setEraseAppSettings(safeOptions.shouldEraseAppSettings())
                .setEstimatedSwapTime(Math.max(0, safeOptions.getEstimatedSwapTimeMs()))
                .setWindowCapacity(Math.max(1, safeOptions.getWindowCapacity()))
                .setMemoryAlignment(Math.max(1, safeOptions.getMemoryAlignment()))
                .build();

        // These fields are set before controller.start so that failSession in the catch blocks
        // sees this session as active; otherwise it would return early and leave inProgress true.
        session = newSession;
        upgradeController = controller;
        activeSessionId = sessionId;

        inProgress = true;
        paused = false;
        setState(DfuState.STARTING);
        try {

            controller.start(imageCopy, imageUpgradeSettings);
            return true;
        } catch (McuMgrException exception) {
            // A synchronous start failure tears the session down through failSession. It reports
            // code 5 for McuMgrException and 8 for other runtime errors.
            failSession(sessionId, DfuState.STARTING, exception, DfuError.TRANSPORT_ERROR);
            return false;
        } catch (RuntimeException exception) {
            failSession(sessionId, DfuState.STARTING, exception, DfuError.INTERNAL_ERROR);
            return false;
        }
    }

    /**
     * Cancel the current firmware upgrade.
     *
     * @return true if cancellation request was initiated successfully
     */
    public synchronized boolean cancel() {
        // Only issues the request: state, inProgress and the session fields stay as they are, and
        // a throw just posts an error.
        if (!inProgress || upgradeController == null) {
            return false;
        }
        try {
            upgradeController.cancel();
            return true;
        } catch (RuntimeException exception) {
            notifyError(new DfuError(DfuError.INTERNAL_ERROR,
                    "Unable to cancel firmware upgrade: " + describeError(exception),
                    state, -1, exception));
            return false;
        }
    }

    public synchronized boolean isInProgress() {
        return inProgress;
    }

    @NonNull
    public synchronized DfuState getState() {
        return state;
    }

    public synchronized void setCallback(@Nullable ZytwDfuCallback callback) {
        this.callback = callback == null ? NO_OP_CALLBACK : callback;
    }

    public synchronized boolean pause() {
        if (!inProgress || paused || upgradeController == null) {
            return false;
        }
        // Saved before calling the controller, so a failing pause still overwrites
        // stateBeforePause while paused stays false.
        stateBeforePause = state;
        try {
            upgradeController.pause();
            paused = true;
            setState(DfuState.PAUSED);
            return true;
        } catch (RuntimeException exception) {
            notifyError(new DfuError(DfuError.INTERNAL_ERROR,
                    "Unable to pause firmware upgrade: " + describeError(exception),
                    state, -1, exception));
            return false;
        }
    }

    public synchronized boolean resume() {
        if (!inProgress || !paused || upgradeController == null) {
            return false;
        }
        try {
            upgradeController.resume();
            paused = false;
            // For example, pausing in STARTING saves STARTING and moves to PAUSED, and resume
            // returns to STARTING, posting a change each time.
            setState(stateBeforePause);
            return true;
        } catch (RuntimeException exception) {
            notifyError(new DfuError(DfuError.INTERNAL_ERROR,
                    "Unable to resume firmware upgrade: " + describeError(exception),
                    state, -1, exception));
            return false;
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Both checks matter: after resetSession inProgress is false, and after a newer start the id
     * differs.
     */
    public final boolean isActiveSession(long sessionId) {
        return inProgress && activeSessionId == sessionId;
    }

    /**
     * Does nothing for a stale or finished session. Otherwise it posts FAILED, releases the
     * transport, then posts an error carrying the state where the failure happened; both posts
     * share mainHandler, so the callback sees the state change first.
     */
    public final void failSession(long sessionId, DfuState failedState, Exception cause, int errorCode) {
        if (!isActiveSession(sessionId)) {
            return;
        }
        // Translate the controller's error code into the code reported in DfuError
        int deviceErrorCode;
        if (cause instanceof McuMgrErrorException) {
            // Error code ordinals 0 to 13 are reported unchanged and ordinal 14 becomes 256;
            // ordinal 3, for example, hits case 4 and gives 3. Any other cause reports -1.
            switch (((McuMgrErrorException) cause).getCode().ordinal() + 1) {
                case 1:
                    deviceErrorCode = 0;
                    break;
                case 2:
                    deviceErrorCode = 1;
                    break;
                case 3:
                    deviceErrorCode = 2;
                    break;
                case 4:
                    deviceErrorCode = 3;
                    break;
                case 5:
                    deviceErrorCode = 4;
                    break;
                case 6:
                    deviceErrorCode = 5;
                    break;
                case 7:
                    deviceErrorCode = 6;
                    break;
                case 8:
                    deviceErrorCode = 7;
                    break;
                case 9:
                    deviceErrorCode = 8;
                    break;
                case 10:
                    deviceErrorCode = 9;
                    break;
                case 11:
                    deviceErrorCode = 10;
                    break;
                case 12:
                    deviceErrorCode = 11;
                    break;
                case 13:
                    deviceErrorCode = 12;
                    break;
                case 14:
                    deviceErrorCode = 13;
                    break;
                case 15:
                    deviceErrorCode = 256;
                    break;
                default:
                    throw null;
            }
        } else {
            deviceErrorCode = -1;
        }
        String message = "Firmware upgrade failed at " + failedState + ": " + describeError(cause);
        setState(DfuState.FAILED);
        // Clearing inProgress here is what lets the next start call proceed.
        resetSession();
        notifyError(new DfuError(errorCode, message, failedState, deviceErrorCode, cause));
    }

    public final void resetSession() {
        // The transport is held in a local while the fields are cleared first, so release runs
        // with the manager already idle.
        McuMgrBleTransport currentSession = session;
        session = null;
        upgradeController = null;
        activeSessionId = 0;
        inProgress = false;
        paused = false;
        if (currentSession != null) {
            // Fail pending requests on the BLE transport and disconnect
            currentSession.release();
        }
    }

    public final void setState(@Nullable DfuState newState) {
        // Null and unchanged states post nothing, so the callback never receives a repeat such as
        // STARTING to STARTING.
        if (newState == null || state == newState) {
            return;
        }
        DfuState oldState = state;
        state = newState;
        // The callback is read now, so an event already queued still goes to the callback set when
        // it was posted, even if setCallback runs before delivery.
        ZytwDfuCallback target = callback;
        mainHandler.post(new StateChangeTask(target, oldState, newState));
    }


    public final void notifyError(@NonNull DfuError error) {
        // Like setState, this captures the current callback and delivers the error later on the
        // main thread.
        ZytwDfuCallback target = callback;
        mainHandler.post(new EegTask(15, target, error));
    }

    @NonNull
    public static String describeError(@Nullable Throwable throwable) {
        // Unlike the parser's version, this accepts null and returns fixed text for it.
        if (throwable == null) {
            return "unknown error";
        }
        String message = throwable.getMessage();
        if (message == null || message.trim().isEmpty()) {
            return throwable.getClass().getSimpleName();
        }
        return message;
    }
}
