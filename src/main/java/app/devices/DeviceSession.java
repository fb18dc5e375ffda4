/*
 * Handles one connection attempt and its later data for a single player key, using its own client
 * with itself as the callback. Every callback first checks isCurrent, so once the session is
 * closed or replaced in the manager's map, late events are ignored. A connect attempt ends in
 * onConnected, which cancels the timeout, or in onError or onDisconnected before connecting; each
 * path clears the manager's connecting flag and calls connectNext. Attention and IMU readings are
 * smoothed with a factor of 0.35 and broadcast through the activity's relay server, together with
 * contact state.
 */
package app.devices;

import android.os.Handler;
import android.util.Log;

import com.prisaro.eegsdk.ZytwEegCallback;
import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.imu.ImuMountingProfile;
import com.prisaro.eegsdk.imu.ImuVector3;
import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.eegsdk.model.EegError;
import com.prisaro.eegsdk.model.EegSignalQuality;
import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.model.ImuSample;
import com.prisaro.mindarena.MainActivity;

import player.PlayerState;
import app.util.TimeoutRunnable;
import app.websocket.MindArenaWebSocketServer;

import org.json.JSONObject;

public final class DeviceSession implements ZytwEegCallback {
    public final ZytwEegClient client;
    /**
     * Separates a drop after a successful connection from a failed attempt; onDisconnected and
     * onError branch on it.
     */
    public boolean connected;
    public int deviceKey;
    public final EegDevice device;
    public final DeviceManager manager;
    public final SmoothingState attention = new SmoothingState();
    public final SmoothingState imu = new SmoothingState();
    public final ImuMountingProfile mountingProfile = ImuMountingProfile.lcEegDefault();
    /**
     * DeviceManager.connectNext posts this task; close, onConnected, onDisconnected and onError
     * remove it.
     */
    public final TimeoutRunnable timeoutTask = new TimeoutRunnable(this, 10);
    /**
     * Makes close run only once and forces isCurrent to false.
     */
    public boolean closed;

    public DeviceSession(DeviceManager deviceManager, int key, EegDevice eegDevice) {
        this.manager = deviceManager;
        this.deviceKey = key;
        this.device = eegDevice;
        ZytwEegClient zytwEegClient = new ZytwEegClient(deviceManager.context);
        this.client = zytwEegClient;
        zytwEegClient.setCallback(this);
    }

    /**
     * Removes the pending timeout, detaches itself as the client's callback before stopping and
     * disconnecting, and resets both smoothers.
     */
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        DeviceManager deviceManager = this.manager;
        Runnable runnable = this.timeoutTask;
        Handler handler = deviceManager.handler;
        handler.removeCallbacks(runnable);
        ZytwEegClient zytwEegClient = this.client;
        zytwEegClient.setCallback(null);
        zytwEegClient.stopScan();
        zytwEegClient.disconnect();
        SmoothingState smoothingState = this.attention;
        smoothingState.initialized = false;
        smoothingState.smoothed = 0.0d;
        SmoothingState smoothingState2 = this.imu;
        smoothingState2.initialized = false;
        smoothingState2.smoothed = 0.0d;
    }

    public final boolean isCurrent() {
        if (this.closed) {
            return false;
        }
        DeviceManager deviceManager = this.manager;
        // Compares identity, so a newer session stored under the same key makes this one stale.
        return deviceManager.sessions.get(this.deviceKey) == this;
    }

    @Override
    public final void onAttention(float value) {
        if (isCurrent()) {
            DeviceManager deviceManager = this.manager;
            int key = this.deviceKey;
            PlayerState playerState = (PlayerState) deviceManager.states.get(key);
            // Raw input is clamped to [0, 100] before smoothing.
            double clamped = Math.min(100.0d, Math.max(0.0d, value));
            // Exponential smoothing of the attention value.
            SmoothingState smoothingState = this.attention;
            if (smoothingState.initialized) {
                double previous = smoothingState.smoothed;
                // Example: previous 40 and new 60 give 40 + 0.35 × 20 = 47.
                smoothingState.smoothed = ((clamped - previous) * 0.35d) + previous;
            } else {
                smoothingState.initialized = true;
                smoothingState.smoothed = clamped;
            }
            // Only the 30 to 80 band of the smoothed value drives the throttle.
            double smoothedClamped = Math.min(80.0d, Math.max(30.0d, smoothingState.smoothed));
            MainActivity mainActivity = deviceManager.activity;
            String address = this.device.getAddress();
            long currentTimeMillis = System.currentTimeMillis();
            MindArenaWebSocketServer relayServer = mainActivity.relayServer;
            if (relayServer != null) {
                JSONObject payload = new JSONObject();
                // The payload keeps the raw value, not the clamped or smoothed one.
                MindArenaWebSocketServer.putQuietly(payload, "value", value);
                double normalized = (smoothedClamped - 30.0d) / 50.0d;
                // Maps 30 to 0.45 and 80 to 1.0; a smoothed 55 gives n = 0.5 and throttle 0.725.
                MindArenaWebSocketServer.putQuietly(payload, "throttle", (normalized * 0.55d) + 0.45d);
                relayServer.broadcast(MindArenaWebSocketServer.buildEnvelope("ATTENTION", key, address, currentTimeMillis, payload));
            }
        }
    }

    @Override
    public final void onBattery(int battery) {
        if (isCurrent()) {
            DeviceManager deviceManager = this.manager;
            PlayerState playerState = (PlayerState) deviceManager.states.get(this.deviceKey);
            // Skips the UI refresh when the level has not changed.
            if (playerState == null || playerState.batteryLevel == battery) {
                return;
            }
            playerState.batteryLevel = battery;
            deviceManager.activity.notifyPlayerChanged(this.deviceKey);
        }
    }

    @Override
    public final void onConnected(EegDevice eegDevice) {
        if (!isCurrent()) {
            return;
        }
        this.connected = true;
        DeviceManager deviceManager = this.manager;
        // Cancels the connect timeout so a successful connection is not treated as timed out.
        deviceManager.handler.removeCallbacks(this.timeoutTask);
        PlayerState playerState = (PlayerState) deviceManager.states.get(this.deviceKey);
        if (playerState != null) {
            playerState.state = 3;
            playerState.statusText = "已连接";
            deviceManager.activity.notifyPlayerChanged(this.deviceKey);
        }
        deviceManager.activity.sendConnectivityEvent(this.deviceKey, this.device.getAddress(), "CONNECTED", System.currentTimeMillis());
        // Asks for battery right away; the reply arrives through onBattery.
        this.client.queryBattery();
        // Releases the queue only after this connection is established, so connections proceed one
        // at a time.
        deviceManager.connecting = false;
        deviceManager.connectNext();
    }

    @Override
    public final void onDisconnected(EegDevice eegDevice) {
        if (!isCurrent()) {
            return;
        }
        DeviceManager deviceManager = this.manager;
        // Removed before the events are sent, so callbacks that arrive afterwards find isCurrent
        // false.
        deviceManager.sessions.remove(Integer.valueOf(this.deviceKey));
        deviceManager.handler.removeCallbacks(this.timeoutTask);
        PlayerState playerState = (PlayerState) deviceManager.states.get(this.deviceKey);
        if (playerState != null) {
            playerState.setStatus("连接已断开");
            deviceManager.activity.notifyPlayerChanged(this.deviceKey);
        }
        deviceManager.activity.sendConnectivityEvent(this.deviceKey, this.device.getAddress(), "DISCONNECTED", System.currentTimeMillis());
        // A connected session already released the flag in onConnected; only a failed attempt
        // still holds it.
        if (!this.connected) {
            deviceManager.connecting = false;
            deviceManager.connectNext();
        }
        this.closed = true;
    }

    @Override
    public final void onError(EegError eegError) {
        if (isCurrent()) {
            // Before connecting, an error ends the attempt; afterwards it is only logged and the
            // session stays active.
            if (!this.connected) {
                DeviceManager deviceManager = this.manager;
                deviceManager.sessions.remove(Integer.valueOf(this.deviceKey));
                deviceManager.handler.removeCallbacks(this.timeoutTask);
                PlayerState playerState = (PlayerState) deviceManager.states.get(this.deviceKey);
                // A null error gets a fixed fallback message instead of going through
                // errorMessage.
                String errorMessage = eegError == null ? "连接失败" : DeviceManager.errorMessage(eegError);
                if (playerState != null) {
                    // State 4 marks a failed attempt, just as 3 marks a connection.
                    playerState.state = 4;
                    playerState.statusText = errorMessage;
                    deviceManager.activity.notifyPlayerChanged(this.deviceKey);
                }
                deviceManager.activity.sendConnectivityEvent(this.deviceKey, this.device.getAddress(), "ERROR", System.currentTimeMillis());
                close();
                deviceManager.connecting = false;
                deviceManager.connectNext();
                return;
            }
            Log.w("MindArenaDevices", "Device " + this.device.getAddress() + " error: " + (eegError == null ? "unknown" : eegError.getMessage()));
        }
    }

    @Override
    public final void onImuData(ImuData imuData) {
        double tilt;
        if (isCurrent() && imuData != null) {
            int sampleCount = imuData.getSampleCount();
            SmoothingState smoothingState = this.imu;
            // Empty batches are ignored and leave the smoother untouched.
            if (sampleCount == 0) {
                return;
            }
            double sumX = 0.0d;
            double sumY = 0.0d;
            double sumZ = 0.0d;
            int count = 0;
            for (ImuSample imuSample : imuData.getSamples()) {
                // Null samples are skipped and do not count toward the average.
                if (imuSample != null) {
                    sumX += imuSample.getAccelerometerXG();
                    sumY += imuSample.getAccelerometerYG();
                    sumZ += imuSample.getAccelerometerZG();
                    count++;
                }
            }
            // A batch of only null samples is ignored as well.
            if (count == 0) {
                return;
            }
            double total = count;
            // The averaged accelerometer vector is turned into the body frame by the mounting
            // profile before the sideways axis is read.
            ImuVector3 sensorToBody = this.mountingProfile.sensorToBody(new ImuVector3(sumX / total, sumY / total, sumZ / total));
            // 0.25 g sideways gives full scale; larger values are clamped to ±1.
            double sideways = Math.max(-1.0d, Math.min(1.0d, sensorToBody.getX() / 0.25d));
            // Values inside the dead zone count as no tilt; the rest is rescaled to [-1, 1].
            if (Math.abs(sideways) <= 0.08d) {
                tilt = 0.0d;
            } else {
                // Example: 0.1 g gives sideways 0.4, so tilt = (0.4 − 0.08) / 0.92 ≈ 0.348, and ±1
                // still maps to ±1.
                tilt = ((Math.abs(sideways) - 0.08d) / 0.92d) * Math.signum(sideways);
            }
            // Same exponential smoothing as attention; the first value seeds the smoother
            // directly.
            if (smoothingState.initialized) {
                double previous = smoothingState.smoothed;
                smoothingState.smoothed = ((tilt - previous) * 0.35d) + previous;
            } else {
                smoothingState.initialized = true;
                smoothingState.smoothed = tilt;
            }
            double horizontal = Math.max(-1.0d, Math.min(1.0d, smoothingState.smoothed));
            MainActivity mainActivity = this.manager.activity;
            int key = this.deviceKey;
            String address = this.device.getAddress();
            long currentTimeMillis = System.currentTimeMillis();
            MindArenaWebSocketServer relayServer = mainActivity.relayServer;
            if (relayServer != null) {
                JSONObject payload = new JSONObject();
                MindArenaWebSocketServer.putQuietly(payload, "horizontal", horizontal);
                relayServer.broadcast(MindArenaWebSocketServer.buildEnvelope("IMU_MOTION", key, address, currentTimeMillis, payload));
            }
        }
    }

    @Override
    public final void onSignalQuality(EegSignalQuality eegSignalQuality) {
        DeviceManager deviceManager = this.manager;
        MainActivity mainActivity = deviceManager.activity;
        if (isCurrent() && eegSignalQuality != null) {
            boolean isLeadOffNormal = eegSignalQuality.isLeadOffNormal();
            PlayerState playerState = (PlayerState) deviceManager.states.get(this.deviceKey);
            if (playerState != null) {
                Boolean wasNormal = playerState.leadOffNormal;
                // A null previous value counts as a change, so the first report always refreshes
                // the UI.
                if (wasNormal == null || wasNormal.booleanValue() != isLeadOffNormal) {
                    playerState.leadOffNormal = Boolean.valueOf(isLeadOffNormal);
                    mainActivity.notifyPlayerChanged(this.deviceKey);
                }
            }
            // On lost contact the attention smoother is reset, so the next valid reading starts
            // fresh instead of blending with values from before the loss.
            if (!isLeadOffNormal) {
                SmoothingState smoothingState = this.attention;
                smoothingState.initialized = false;
                smoothingState.smoothed = 0.0d;
            }
            int key = this.deviceKey;
            String address = this.device.getAddress();
            long currentTimeMillis = System.currentTimeMillis();
            MindArenaWebSocketServer relayServer = mainActivity.relayServer;
            // Contact state is broadcast on every report, even when it has not changed.
            if (relayServer != null) {
                JSONObject payload = new JSONObject();
                MindArenaWebSocketServer.putQuietly(payload, "normal", isLeadOffNormal);
                relayServer.broadcast(MindArenaWebSocketServer.buildEnvelope("CONTACT_STATE", key, address, currentTimeMillis, payload));
            }
        }
    }
}
