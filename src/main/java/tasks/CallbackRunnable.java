package tasks;

import android.app.Activity;

import android.util.Log;

import app.update.UpdateChecker;
import app.websocket.H5WebSocket;
import app.websocket.MindArenaWebSocketServer;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 回调任务（按 kind 区分）。
 */
public final class CallbackRunnable implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object value;

    public CallbackRunnable(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                // Runs the update step on the UI thread only while the activity is alive.
                if (UpdateChecker.isActivityAlive((Activity) owner)) {
                    ((Runnable) value).run();
                }
                break;
            case 3:
                // Sends one text to every open socket; a socket that fails is closed, which drops it
                // from the sessions.
                for (H5WebSocket webSocket : ((MindArenaWebSocketServer) owner).sessions) {
                    try {
                        webSocket.send((String) value);
                    } catch (IOException e) {
                        Log.w("MindArenaWebSocket", "Send to H5 failed", e);
                        webSocket.close();
                    }
                }
                break;
            case 4:
                // GAME_END goes to the server's listener, which hands it to the activity.
                ((H5WebSocket) owner).server.listener.onGameEnd((JSONObject) value);
                break;
        }
    }
}
