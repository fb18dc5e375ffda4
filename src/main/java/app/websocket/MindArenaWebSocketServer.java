/*
 * Runs the WebSocket server for the H5 client and holds the state its H5WebSocket sessions share:
 * the live session set, a main-looper Handler for activity tasks, and a single-thread executor for
 * outgoing broadcasts. start() opens the server socket and blocks until the listener thread
 * reports success or failure. Static helpers build the SESSION_CONFIG and event envelope JSON
 * objects that are sent through broadcast.
 */
package app.websocket;

import app.eeg.link.DispatchRunnable;

import tasks.CallbackRunnable;

import theme.GameInfo;

import ui.ServerListener;

import android.os.Handler;
import android.os.Looper;

import player.PlayerState;

import com.prisaro.mindarena.MainActivity;

import nanohttpd.WebSocketBase;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MindArenaWebSocketServer extends WebSocketBase {
    public final MainActivity activity;
    /**
     * One worker thread, so broadcasts run in submission order and never block the caller.
     */
    public final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(new MindArenaThreadFactory());
    /**
     * A copy-on-write set, so H5WebSocket.close() can remove a session while other threads check
     * or iterate the set.
     */
    public final CopyOnWriteArraySet<H5WebSocket> sessions = new CopyOnWriteArraySet<>();
    public final ServerListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final int port;

    public MindArenaWebSocketServer(int port, MainActivity mainActivity, ServerListener serverListener) {
        super(port);
        this.port = port;
        this.activity = mainActivity;
        this.listener = serverListener;
    }

    public final void broadcast(JSONObject message) {
        // The message is serialized on the caller's thread. Nothing is queued when no session is
        // connected or the executor is shut down, and a rejected task is dropped silently.
        if (!this.sessions.isEmpty() && !this.sendExecutor.isShutdown()) {
            try {
                this.sendExecutor.execute(new CallbackRunnable(3, this, message.toString()));
            } catch (RejectedExecutionException unused) {
            }
        }
    }

    public final void start() {
        try {
            this.serverSocket = new ServerSocket();
            this.serverSocket.setReuseAddress(true);
            DispatchRunnable dispatchRunnable = new DispatchRunnable(this);
            this.thread = new Thread(dispatchRunnable);
            this.thread.setDaemon(false);
            this.thread.setName("NanoHttpd Main Listener");
            this.thread.start();
            // Polls every 10 ms until the dispatch runnable sets its flag or stores a payload;
            // interrupts are swallowed, so they cannot cut the wait short.
            while (!dispatchRunnable.flag && dispatchRunnable.payload == null) {
                try {
                    Thread.sleep(10);
                } catch (Throwable unused) {
                }
            }
            // A non-null payload is taken as the startup failure and rethrown; every throwable
            // leaves this method unchecked through sneakyThrow.
            IOException bindException = (IOException) dispatchRunnable.payload;
            if (bindException != null) {
                throw bindException;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static JSONObject buildSessionConfig(ArrayList<PlayerState> players, GameInfo gameInfo) {
        JSONObject config = new JSONObject();
        putQuietly(config, "type", "SESSION_CONFIG");
        putQuietly(config, "timestamp", System.currentTimeMillis());
        JSONObject data = new JSONObject();
        String gameId = "";
        // gameId is "speed-pioneer" for any non-null gameInfo, whatever it holds, and empty
        // otherwise.
        if (gameInfo != null) {
            gameId = "speed-pioneer";
        }
        putQuietly(data, "gameId", gameId);
        JSONArray playerArray = new JSONArray();
        // A null list gives an empty players array; connected is true only when a player's state
        // is 3.
        if (players != null) {
            Iterator it = players.iterator();
            while (it.hasNext()) {
                PlayerState playerState = (PlayerState) it.next();
                JSONObject player = new JSONObject();
                putQuietly(player, "playerId", playerState.id);
                putQuietly(player, "name", playerState.name);
                putQuietly(player, "deviceId", playerState.deviceAddress);
                putQuietly(player, "connected", playerState.state == 3);
                playerArray.put(player);
            }
        }
        putQuietly(data, "players", playerArray);
        putQuietly(config, "data", data);
        return config;
    }

    public static JSONObject buildEnvelope(String type, int playerId, String deviceId, long timestamp, JSONObject data) {
        JSONObject envelope = new JSONObject();
        putQuietly(envelope, "type", type);
        putQuietly(envelope, "playerId", playerId);
        // A null deviceId becomes an empty string so the key is always present; a null data
        // removes the data key, because org.json's put drops a mapping whose value is null.
        if (deviceId == null) {
            deviceId = "";
        }
        putQuietly(envelope, "deviceId", deviceId);
        putQuietly(envelope, "timestamp", timestamp);
        putQuietly(envelope, "data", data);
        return envelope;
    }

    /**
     * Turns the checked JSONException, which org.json throws for a null key or a NaN or infinite
     * number, into an unchecked IllegalStateException.
     */
    public static void putQuietly(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
