/*
 * Routes the upgrade controller's callbacks for one session into ZytwDfuManager, holding the
 * manager's lock for each one. Every callback except the failure callback first checks
 * isActiveSession with the id given at construction, so a callback left from an earlier session
 * changes nothing; the failure callback passes that id on to failSession. Phase changes are mapped
 * by toDfuState and either applied with setState or, while paused, kept in stateBeforePause.
 * Progress is posted through the manager's handler. Completion and cancellation set the final
 * state and then reset the session.
 */
package listeners;

import app.eeg.EegTask;

import com.prisaro.eegsdk.dfu.DfuProgress;
import com.prisaro.eegsdk.dfu.DfuState;
import com.prisaro.eegsdk.dfu.ZytwDfuManager;

import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.mcuboot.FirmwareUpgradeManager;
import io.runtime.mcumgr.exception.McuMgrErrorException;
import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.exception.McuMgrTimeoutException;

/**
 * Hands the upgrade controller's events of one session to the manager; events of a session that is
 * no longer active are dropped.
 */
public final class SessionCallback implements FirmwareUpgradeCallback<FirmwareUpgradeManager.State> {
    public final ZytwDfuManager manager;
    /**
     * This id is compared with the manager's current session on each event, so one manager can
     * outlive many callbacks.
     */
    public final long sessionId;

    public SessionCallback(ZytwDfuManager manager, long sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    // NONE has no DfuState and gives null.
    public static DfuState toDfuState(FirmwareUpgradeManager.State state) {
        switch (state) {
            case VALIDATE:
                return DfuState.VALIDATING;
            case UPLOAD:
                return DfuState.UPLOADING;
            case TEST:
                return DfuState.TESTING;
            case RESET:
                return DfuState.REBOOTING;
            case CONFIRM:
                return DfuState.CONFIRMING;
            default:
                return null;
        }
    }

    // The controller starts in VALIDATE and reports no change into it.
    @Override
    public void onUpgradeStarted(FirmwareUpgradeController controller) {
        onStateChanged(FirmwareUpgradeManager.State.NONE, FirmwareUpgradeManager.State.VALIDATE);
    }

    @Override
    public void onStateChanged(FirmwareUpgradeManager.State prevState, FirmwareUpgradeManager.State newState) {
        // All reads and writes of paused, stateBeforePause and state happen under this lock, which
        // keeps them consistent with pause() and resume().
        synchronized (manager) {
            // A change into NONE is dropped as well, because toDfuState gives null for it.
            if (!manager.isActiveSession(sessionId) || toDfuState(newState) == null) {
                return;
            }
            // While paused the state stays PAUSED; resume() returns to the new phase.
            if (manager.paused) {
                manager.stateBeforePause = toDfuState(newState);
            } else {
                manager.setState(toDfuState(newState));
            }
        }
    }

    @Override
    public void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp) {
        synchronized (manager) {
            if (manager.isActiveSession(sessionId)) {
                // Progress is not delivered here. It goes to manager.mainHandler as an EegTask of
                // kind 14 that carries the callback and a new DfuProgress.
                manager.mainHandler.post(new EegTask(14, manager.callback,
                        new DfuProgress(bytesSent, imageSize, timestamp)));
            }
        }
    }

    @Override
    public void onUpgradeCompleted() {
        synchronized (manager) {
            if (manager.isActiveSession(sessionId)) {
                // setState posts the change to COMPLETED, which StateChangeTask follows with
                // onCompleted, before resetSession clears the session.
                manager.setState(DfuState.COMPLETED);
                manager.resetSession();
            }
        }
    }

    @Override
    public void onUpgradeCanceled(FirmwareUpgradeManager.State state) {
        synchronized (manager) {
            if (manager.isActiveSession(sessionId)) {
                manager.setState(DfuState.CANCELED);
                manager.resetSession();
            }
        }
    }

    @Override
    public void onUpgradeFailed(FirmwareUpgradeManager.State state, McuMgrException error) {
        synchronized (manager) {
            // For a failure in NONE the manager's current state is reported as the stage. For
            // example, a McuMgrTimeoutException during UPLOAD gives stage UPLOADING and code 6.
            // McuMgrErrorException is tested first, and any other exception falls to 5.
            DfuState stage = toDfuState(state);
            // 7 device rejected, 6 timeout, 5 transport error
            manager.failSession(sessionId, stage == null ? manager.state : stage, error,
                    error instanceof McuMgrErrorException ? 7 : (error instanceof McuMgrTimeoutException ? 6 : 5));
        }
    }
}
