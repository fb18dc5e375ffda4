package websocket;

import org.json.JSONObject;

/**
 * H5 游戏页经本地 WebSocket 发给本机的回调。
 */
public interface RelayCallback {
    /** GAME_END，在主线程调用；message 为 H5 发来的整条指令。 */
    void onGameEnd(JSONObject message);
}
