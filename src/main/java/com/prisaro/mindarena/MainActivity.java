/*
 * Runs the home screen, where players are listed and paired with EEG devices, and swaps it for a
 * WebView game page that talks to a local WebSocket relay. onCreate creates two default players,
 * the list and its buttons, and starts the relay on a free port; if the relay fails to start,
 * relayServer stays null and a non-cancelable exit dialog is shown. startGame broadcasts the
 * roster and loads the H5 page with the port and a fresh session id. preloadOnMain replays roster
 * and connection states once the page is ready, and onGameEnd returns home. onDestroy releases the
 * dialog, WebView, device sessions and relay connections.
 */
package com.prisaro.mindarena;

import ui.DialogButtonListener;
import ui.HomeBackCallback;
import ui.HomeClickListener;
import ui.ServerListener;

import theme.GameInfo;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.devices.DeviceAdapter;

import app.devices.DeviceManager;
import app.devices.DeviceSession;

import dialog.TipDialog;

import player.PlayerState;

import feature.FeatureResult;

import app.update.UpdateCheckTask;
import app.update.UpdateChecker;

import app.websocket.MindArenaWebSocketServer;
import websocket.RelayCallback;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.divider.MaterialDividerItemDecoration;
import com.prisaro.eegsdk.ZytwEegClient;

import web.GameView;

import activity.AppCompatActivity;
import activity.AppCompatContextListener;
import activity.AppCompatStateProvider;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * 首页：管理选手与设备连接，并通过本地 WebSocket 服务与 H5 游戏页通信。
 */
public final class MainActivity extends AppCompatActivity implements RelayCallback {

    // ── 选手列表数据 ────────────────────────────────────────────────────
    /** 当前选手列表。 */
    public final ArrayList<PlayerState> players = new ArrayList<>();

    public final ArrayList scannedDevices = new ArrayList<>();

    // ── 业务依赖 ────────────────────────────────────────────────────────
    /** EEG 设备管理器，负责设备扫描与连接。 */
    public DeviceManager deviceManager;

    /** 本地 WebSocket 服务，页面销毁时停止。 */
    public MindArenaWebSocketServer relayServer;

    /** 提示弹窗，页面销毁时关闭。 */
    public TipDialog tipDialog;

    // ── 页面状态 ────────────────────────────────────────────────────────
    /** 应用内容区域：承载首页与游戏页切换。*/
    public FrameLayout contentContainer;

    /** 首页视图。 */
    public View pageView;

    /** 选手与设备列表。 */
    public RecyclerView recyclerView;

    /** 选手列表适配器。 */
    public DeviceAdapter adapter;

    /** 选手与设备就绪数量展示。 */
    public TextView statusText;
    /**
     * Shows connected devices against the player count, coloured success only when every player is
     * connected.
     */
    public TextView deviceStatusText;

    /** 底部提示文字，如"还有 1 名选手未连接设备"。 */
    public TextView hintText;

    /** 添加选手按钮。 */
    public MaterialButton addButton;

    /** 开始游戏按钮。 */
    public MaterialButton startButton;

    /**
     * The theme field starts as this instance. refreshStatus enables the start button only while
     * theme is non-null.
     */
    public final GameInfo defaultTheme = new GameInfo(9);

    /** 当前游戏主题。 */
    public GameInfo theme = defaultTheme;

    /**
     * Non-null only while the game page is shown. onResume checks this to skip update checks, and
     * showHomePage and onDestroy destroy its WebView.
     */
    public GameView gameView;

    // ── 权限与蓝牙开启申请 ──────────────────────────────────────────────
    public final ActivityResultLauncher permissionLauncher =
            activityResultRegistry.register("activity_rq#" + nextLocalRequestCode.getAndIncrement(), this, new ActivityResultContract(1), new ServerListener(this, 1));

    /**
     * Both launchers are registered as fields, so registration happens before onCreate. Each takes
     * a key from nextLocalRequestCode and passes results to a ServerListener, told apart by the
     * second argument: 1 for permissions, 2 for enabling Bluetooth.
     */
    public final ActivityResultLauncher bluetoothLauncher =
            activityResultRegistry.register("activity_rq#" + nextLocalRequestCode.getAndIncrement(), this, new ActivityResultContract(2), new ServerListener(this, 2));

    public MainActivity() {
        // Registers the saved-state provider and the context-available listener in the
        // constructor, so both are in place before any lifecycle callback runs.
        getSavedStateRegistry().registerSavedStateProvider("androidx:appcompat", new AppCompatStateProvider(this));
        addOnContextAvailableListener(new AppCompatContextListener(this));
    }

    // ── 生命周期 ──────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole activity, game page included.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        enterImmersiveMode();
        setContentView(R.layout.activity_app_content);
        contentContainer = findViewById(R.id.app_content_container);

        // 初始化 EEG 设备管理器
        deviceManager = new DeviceManager(this, this);

        // 默认两名选手
        addPlayer();
        // addPlayer writes into deviceManager.states, so the manager must exist first. These two
        // calls create ids 1 and 2, the minimum refreshStatus needs to enable the start button.
        addPlayer();

        // Inflated without attaching; showHomePage adds it to contentContainer later.
        pageView = LayoutInflater.from(this).inflate(R.layout.page_main, contentContainer, false);

        recyclerView = pageView.findViewById(R.id.players_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations lets per-item updates from notifyPlayerChanged redraw in
        // place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        adapter =
                new DeviceAdapter(
                        players,
                        new FeatureResult(this, 0));
        recyclerView.setAdapter(adapter);
        MaterialDividerItemDecoration dividerItemDecoration = new MaterialDividerItemDecoration(this);
        // The chained assignment stores the colour on the decoration and also keeps it for tinting
        // the drawable.
        int dividerColor = dividerItemDecoration.color = getColor(R.color.divider);
        dividerItemDecoration.dividerDrawable.setTint(dividerColor);
        dividerItemDecoration.thickness = dpToPx(1);
        dividerItemDecoration.insetStart = dpToPx(12);
        dividerItemDecoration.insetEnd = dpToPx(12);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Sizes the list for the two starting players before the first layout.
        updateListHeight();

        statusText = pageView.findViewById(R.id.home_status_text);
        deviceStatusText = pageView.findViewById(R.id.home_device_status_text);
        hintText = pageView.findViewById(R.id.bottom_hint_text);
        startButton = pageView.findViewById(R.id.start_game_button);
        addButton = pageView.findViewById(R.id.add_player_button);

        // One listener class serves all three views; the second argument (0 add, 1 start, 2
        // container) tells them apart.
        addButton.setOnClickListener(new HomeClickListener(this, 0));

        startButton.setOnClickListener(new HomeClickListener(this, 1));

        View homeContainer = pageView.findViewById(R.id.home_container);
        homeContainer.setOnClickListener(new HomeClickListener(this, 2));

        bindHomeView();
        // Must run after the findViewById calls above, because refreshStatus writes to those
        // views.
        refreshStatus();

        try {
            ServerListener callback = new ServerListener(this, 0);

            int serverPort;
            // Port 0 asks the OS for any free port. The socket is closed by try-with-resources
            // before the relay binds the same number.
            try (ServerSocket port = new ServerSocket(0)) {
                port.setReuseAddress(true);
                // 借助临时 ServerSocket 获取空闲端口
                serverPort = port.getLocalPort();
            }
            relayServer = new MindArenaWebSocketServer(serverPort, this, callback);
            relayServer.start();

        } catch (IOException e) {
            // A null relay is the marker that the channel is unavailable; syncPlayers and
            // sendConnectivityEvent check for it before broadcasting.
            relayServer = null;
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("初始化失败");
            builder.setMessage("本机游戏数据通道无法启动，请重新打开应用。");
            builder.setCancelable(false);
            builder.setPositiveButton("退出", new DialogButtonListener(this, 0));
            builder.create().show();
        }

        // Attaches pageView, which until now has no parent.
        showHomePage();

        // compareAndSet marks the shared checking flag, so a check starts only if no other check
        // is already marked as running.
        if (UpdateChecker.isActivityAlive(this)
                && UpdateChecker.checking.compareAndSet(false, true)) {
            UpdateChecker.EXECUTOR.execute(new UpdateCheckTask(this, 0));
        }

        getOnBackPressedDispatcher().addCallback(this, new HomeBackCallback(this));
    }

    @Override
    public final void onDestroy() {
        if (tipDialog != null) {
            ((Dialog) tipDialog.dialog).dismiss();
        }

        if (gameView != null) {
            WebView webView = gameView.webView;
            // Teardown order: stop loading, blank the page, drop history, detach from its parent,
            // and only then destroy the WebView.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            gameView.removeView(webView);
            webView.destroy();
            gameView = null;
        }
        if (deviceManager != null) {
            deviceManager.stopScan();

            deviceManager.pendingDevices.clear();
            HashMap<?, ?> sessions = deviceManager.sessions;
            // Iterates a snapshot of the sessions, so closing them cannot disturb iteration over
            // the live map, which is cleared afterwards.
            ArrayList<Object> sessionList = new ArrayList<>(sessions.values());
            for (Object session : sessionList) {
                ((DeviceSession) session).close();
            }
            sessions.clear();
        }
        if (relayServer != null) {
            try {
                // Closing the listening socket first stops new clients. Each open handler's stream
                // and socket is then closed so the server thread can finish before join.
                nanohttpd.ServerUtils.safeClose(relayServer.serverSocket);
                nanohttpd.DefaultAsyncRunner runner = relayServer.asyncRunner;
                ArrayList<Object> handlers = new ArrayList<>(runner.running);
                for (Object handler : handlers) {
                    nanohttpd.ClientHandler clientHandler = (nanohttpd.ClientHandler) handler;
                    nanohttpd.ServerUtils.safeClose(clientHandler.inputStream);
                    nanohttpd.ServerUtils.safeClose(clientHandler.acceptSocket);
                }
                Thread serverThread = relayServer.thread;
                if (serverThread != null) {
                    serverThread.join();
                }
            } catch (Exception e) {
                // Any failure while closing or joining is logged, and the remaining cleanup still
                // runs.
                nanohttpd.ServerUtils.LOG.log(Level.SEVERE, "Could not stop all connections", e);
            }
            relayServer.sessions.clear();
            // shutdownNow interrupts pending sends, so no broadcast reaches a closed session after
            // teardown.
            relayServer.sendExecutor.shutdownNow();
            relayServer = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        enterImmersiveMode();
        // 仅在停留首页时重新检查版本；已启动游戏页则不打断。
        if (gameView == null && UpdateChecker.isActivityAlive(this)
                && !UpdateChecker.checking.get()) {
            // Unlike onCreate, this only reads the flag and does not set it; the task is told
            // apart by argument 1.
            UpdateChecker.EXECUTOR.execute(new UpdateCheckTask(this, 1));
        }
    }

    // ── 首页 ──────────────────────────────────────────────────────────────

    public final void showHomePage() {
        if (gameView != null) {
            WebView webView = gameView.webView;
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            gameView.removeView(webView);
            webView.destroy();
            gameView = null;
        }
        // A view can have only one parent; detaching pageView from any remaining parent avoids an
        // IllegalStateException in addView.
        contentContainer.removeAllViews();
        if (pageView.getParent() != null) {
            ((FrameLayout) pageView.getParent()).removeView(pageView);
        }
        contentContainer.addView(
                pageView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Device connections may have changed during the game, so the counts are recomputed on
        // return.
        refreshStatus();
        enterImmersiveMode();
    }

    public final void bindHomeView() {
        ImageView thumbImageView =
                pageView.findViewById(R.id.theme_thumb_image_view);
        TextView themeNameView = pageView.findViewById(R.id.theme_name_text_view);
        TextView themeDescView = pageView.findViewById(R.id.theme_description_text_view);

        // The home card always shows this fixed theme, whatever the theme field holds.
        thumbImageView.setImageResource(R.drawable.theme_speed_pioneer);
        themeNameView.setText(
                "极速先锋");
        themeDescView.setText(
                "专注加速 · 头动转向");
    }

    // ═══════════════════════════════════════════════════════════════════
    // 首页：选手管理
    // ═══════════════════════════════════════════════════════════════════

    /** 最多 10 名选手。 */
    private static final int MAX_ID = 10;

    /** 选手头像颜色，循环使用。 */
    public static final int[] PLAYER_COLORS = {
            Color.rgb(24, 174, 184),
            Color.rgb(245, 142, 11),
            Color.rgb(47, 126, 247),
            Color.rgb(126, 87, 194),
            Color.rgb(53, 201, 138),
            Color.rgb(236, 72, 153),
            Color.rgb(14, 165, 233),
            Color.rgb(249, 115, 22),
            Color.rgb(99, 102, 241),
            Color.rgb(132, 204, 22)
    };

    /** 新增一名选手（id 从 1 起按顺序分配）。*/
    public final void addPlayer() {
        // Ids are the list size plus one, so they stay 1..n as long as players are only appended.
        // For example, the third player gets id 3, the male icon because 3 is odd, and colour
        // index 2, rgb(47, 126, 247).
        int id = players.size() + 1;
        int icon = (id % 2 == 1) ? R.drawable.male : R.drawable.female;
        String name = "选手" + id;
        int color = PLAYER_COLORS[(id - 1) % PLAYER_COLORS.length];
        PlayerState p = new PlayerState();
        p.deviceName = "";
        p.deviceAddress = "";
        // A battery level of -1 and state 1 mark a player with no device; preloadOnMain reports
        // state 1 as DISCONNECTED.
        p.batteryLevel = -1;
        p.state = 1;
        p.statusText = "";
        p.id = id;
        p.name = name;
        p.color = color;
        p.icon = icon;
        players.add(p);
        // Registers the same object under its id, so device updates change the entry the adapter
        // displays.
        deviceManager.states.put(p.id, p);
    }

    public final void updateListHeight() {
        if (recyclerView == null) return;
        int size = players.size();
        // Clamps the visible rows to between 2 and 3: one player still gets 2 rows (184dp), and
        // five players get 3 rows (276dp), with the rest scrolling.
        int visibleRows = Math.min(3, Math.max(2, size));
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        lp.height = dpToPx(visibleRows * 92);
        recyclerView.setLayoutParams(lp);
    }

    public final void refreshStatus() {
        int playerCount = players.size();
        int connected = deviceManager.countConnected();

        // The player figure always reads n/n and "ready"; only the device line reflects connection
        // state.
        statusText.setText("选手 " + playerCount + "/" + playerCount + "\n" + "已就绪");
        deviceStatusText.setText("设备 " + connected + "/" + playerCount + "\n" + (connected == playerCount ? "已就绪" : "待连接"));
        deviceStatusText.setTextColor(getColor(connected == playerCount ? R.color.success : R.color.warning));
        // Starting depends only on the player count and the theme, not on how many devices are
        // connected.
        startButton.setEnabled(
                playerCount >= 2 && theme != null);
        if (connected == playerCount) {
            hintText.setText(playerCount + " 名选手已就绪，可以开始");
        } else {
            // For example, 3 players with 1 connected shows "还有 2 名选手未连接设备".
            hintText.setText("还有 " + (playerCount - connected) + " 名选手未连接设备");
        }
        // Disabled once the list reaches MAX_ID, so at most 10 players can be added through this
        // button.
        addButton.setEnabled(
                playerCount < MAX_ID);
    }

    // ── 辅助 UI 工具 ──────────────────────────────────────────────────────

    public final int dpToPx(int dp) {
        // For example, 92dp at density 2.75 is 253px after rounding.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void checkPermissionsAndBluetooth() {
        // Collects only the permissions not yet granted. If any are missing, the request is
        // launched and this returns; the flow continues in the launcher's ServerListener.
        ArrayList<String> permissions = new ArrayList<>();
        String[] ps = ZytwEegClient.requiredRuntimePermissions();
        for (String q : ps) {
            if (ContextCompat.checkSelfPermission(this, q)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(q);
            }
        }
        if (!permissions.isEmpty()) {
            permissionLauncher.launch(
                    permissions.toArray(new String[0]));
            return;
        }
        if (!deviceManager.client.isBluetoothAvailable()) {
            // tipDialog may be null here, so the status line is shown only when a dialog exists.
            if (tipDialog != null) {
                tipDialog.showStatus("蓝牙尚未开启", false);
            }
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            bluetoothLauncher.launch(intent);
            return;
        }
        // Scanning starts only once every permission is granted and Bluetooth reports available.
        deviceManager.startScan();
    }

    // ── 沉浸式全屏 ────────────────────────────────────────────────────────

    public final void enterImmersiveMode() {
        // Re-applied from onCreate, onResume and showHomePage, because system bars can come back
        // after those transitions.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // ── WebSocket 中继 ────────────────────────────────────────────────────

    /**
     * 同步选手信息后切换到游戏页，并以本地 WebSocket 端口、选手人数和新会话 ID 加载 H5 游戏。
     */
    public final void startGame() {
        // 发送选手信息
        syncPlayers();

        // Replaces the home page in the same container; showHomePage later destroys this view and
        // restores pageView.
        gameView = new GameView(this);
        contentContainer.removeAllViews();
        contentContainer.addView(
                gameView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Uses the port of the relay started in onCreate.
        int wsPort = relayServer.port;
        int participants = players.size();
        // Each game gets a new random session id.
        String sid = UUID.randomUUID().toString();

        // nativeMode, wsPort, participantCount and sessionId tell the page how to reach this relay
        // and how many players to expect.
        Uri uri = Uri.parse("https://h5-game.example/").buildUpon()
                .appendQueryParameter("nativeMode", "1")
                .appendQueryParameter("wsPort", String.valueOf(wsPort))
                .appendQueryParameter("gameId", "speed-pioneer")
                .appendQueryParameter("participantCount", String.valueOf(participants))
                .appendQueryParameter("sessionId", sid)
                .build();
        gameView.webView.loadUrl(uri.toString());
    }

    /**
     * 将选手列表与当前主题同步给 H5。
     */
    public final void syncPlayers() {
        if (relayServer != null) {
            // The roster and theme go to every connected page; nothing is sent while the relay is
            // null.
            relayServer.broadcast(MindArenaWebSocketServer.buildSessionConfig(players, theme));
        }
    }

    /**
     * GAME_READY：页面已连上，补发选手信息和每名选手当前的连接状态。
     */
    public final void preloadOnMain() {
        syncPlayers();
        // One timestamp is shared by every replayed event.
        long now = System.currentTimeMillis();
        for (PlayerState p : players) {
            // Maps state 3 to CONNECTED, 2 to CONNECTING and 4 to ERROR; every other value,
            // including the initial 1, becomes DISCONNECTED.
            String state = p.state == 3 ? "CONNECTED" : p.state == 2 ? "CONNECTING" : p.state == 4 ? "ERROR" : "DISCONNECTED";
            // The device address is passed in the deviceName slot of the envelope.
            sendConnectivityEvent(p.id, p.deviceAddress, state, now);
        }
    }

    /**
     * GAME_END：本局结束，释放游戏页并回到首页。
     */
    @Override
    public final void onGameEnd(JSONObject message) {
        showHomePage();
    }

    /**
     * 向 H5 推送设备连接状态事件。
     *
     * @param playerId 选手编号
     * @param reason 连接状态，写入 payload 的 {@code state} 字段
     */
    public final void sendConnectivityEvent(int playerId, String deviceName, String reason, long playedTimeMs) {
        if (relayServer != null) {
            JSONObject payload = new JSONObject();
            // The payload holds only the state string; the player id, device and time go into the
            // CONNECTIVITY envelope.
            MindArenaWebSocketServer.putQuietly(payload, "state", reason);
            relayServer.broadcast(MindArenaWebSocketServer.buildEnvelope("CONNECTIVITY", playerId, deviceName, playedTimeMs, payload));
        }
    }

    public final void notifyPlayerChanged(int playerId) {
        // Looks the row up by player number rather than list position, then refreshes the counters
        // and rebroadcasts the roster so the page matches the list.
        adapter.notifyItemByNumber(playerId);
        refreshStatus();
        syncPlayers();
    }
}
