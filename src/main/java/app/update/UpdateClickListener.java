/*
 * One dialog button listener whose action is chosen by kind; data is an UpdateInfo for kinds 0 to
 * 4 and a PlayerState otherwise. The update kinds open the unknown-sources settings, or copy or
 * open the download URL. Others chain to further dialogs through UpdateChecker.postToDecorView.
 * The remaining kind removes a player and tears down that player's device session, pending entries
 * and state. It then renumbers the remaining players from 1 and rekeys DeviceManager's states,
 * sessions and pending queue to match before refreshing the activity.
 */
package app.update;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import app.devices.DeviceKeyPredicate;
import app.devices.DeviceManager;
import app.devices.DeviceSession;
import app.devices.PendingDevice;

import com.prisaro.mindarena.MainActivity;
import com.prisaro.mindarena.R;

import com.google.android.material.snackbar.Snackbar;

import player.PlayerState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 弹窗按钮点击事件（更新与移除玩家）。
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {

    /**
     * Cast to UpdateInfo or PlayerState in onClick according to kind, so the two must be paired as
     * the constructor's callers intend.
     */
    public final Object data;
    public final MainActivity activity;
    public final int kind;

    public UpdateClickListener(MainActivity activity, Object data, int kind) {
        this.activity = activity;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // 前往安装权限设置
                UpdateInfo info = (UpdateInfo) data;
                try {
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri));
                } catch (Throwable e) {
                    Log.e("UpdateChecker", "无法打开安装权限设置", e);
                    // When the settings screen cannot be opened, the manual download dialog is
                    // shown instead, with the reason supplied by UpdateDialogTask kind 1.
                    UpdateChecker.postToDecorView(activity, new UpdateDialogTask(activity, info, 1));
                }
                break;
            }
            case 1: {
                // 显示手动下载弹窗
                UpdateChecker.postToDecorView(activity, new UpdateDialogTask(activity, (UpdateInfo) data, 2));
                break;
            }
            case 2: {
                // 复制链接
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("APK 下载", ((UpdateInfo) data).downloadUrl));
                Toast.makeText(activity, "下载链接已复制", Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                // 打开链接
                try {
                    Uri uri = Uri.parse(((UpdateInfo) data).downloadUrl);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Throwable e) {
                    Log.e("UpdateChecker", "无法打开更新下载链接", e);
                }
                break;
            }
            case 4: {
                // Starts the download through UpdateDialogTask kind 0, which shows the progress
                // dialog.
                UpdateChecker.postToDecorView(activity, new UpdateDialogTask(activity, (UpdateInfo) data, 0));
                break;
            }
            default: {
                // 移除玩家（点击删除玩家确认回调）
                PlayerState player = (PlayerState) data;
                ArrayList<PlayerState> players = activity.players;
                // The click does nothing when two or fewer players remain, so at least two always
                // stay. A player no longer in the list is ignored too.
                if (players.size() <= 2) return;
                int oldIndex = players.indexOf(player);
                if (oldIndex < 0) return;
                String removedName = player.name;
                DeviceManager dm = activity.deviceManager;
                int key = player.id;
                // Queued entries matched by DeviceKeyPredicate for this player's key are removed
                // before any session cleanup.
                dm.pendingDevices.removeIf(new DeviceKeyPredicate(key, 1));
                DeviceSession session = (DeviceSession) dm.sessions.remove(Integer.valueOf(key));
                // A session that existed but was not yet connected is treated as the connection in
                // progress. The connecting flag is then cleared and connectNext is called below.
                boolean wasConnecting = session != null && !session.connected;
                if (session != null) session.close();
                PlayerState ps = (PlayerState) dm.states.remove(Integer.valueOf(key));
                if (ps != null) {
                    String address = ps.deviceAddress;
                    // A DISCONNECTED event is sent only when the removed state was not 1, though
                    // the status is set to removed either way.
                    boolean wasDisconnected = ps.state != 1;
                    ps.setStatus("已移除");
                    if (wasDisconnected) {
                        dm.activity.sendConnectivityEvent(key, address, "DISCONNECTED", System.currentTimeMillis());
                    }
                }
                if (wasConnecting) {
                    dm.connecting = false;
                    dm.connectNext();
                }
                players.remove(oldIndex);
                // 重新映射 device index 与 PlayerState.index
                HashMap<Integer, Integer> remap = new HashMap<>();
                int i = 0;
                while (i < players.size()) {
                    remap.put(players.get(i).id, ++i);
                }
                // 更新 DeviceManager 中 states key
                ArrayDeque<PendingDevice> pendingQueue = dm.pendingDevices;
                HashMap<Integer, DeviceSession> sessionMap = dm.sessions;
                // New keys go into a separate map that is copied back afterwards. This keeps a new
                // key such as 2 from overwriting an old key 2 still waiting to be moved. Entries
                // with no remap entry are dropped.
                Map<Integer, PlayerState> newStates = new LinkedHashMap<>();
                LinkedHashMap<Integer, PlayerState> stateMap = dm.states;
                var stateIter = stateMap.entrySet().iterator();
                while (stateIter.hasNext()) {
                    var entry = stateIter.next();
                    Integer newIdx = remap.get(entry.getKey());
                    if (newIdx == null) continue;
                    PlayerState ps2 = entry.getValue();
                    // Color and icon stay as they are here; the layout loop at the end assigns
                    // them.
                    ps2.setSlot(newIdx, ps2.color, ps2.icon);
                    newStates.put(newIdx, ps2);
                }
                stateMap.clear();
                stateMap.putAll(newStates);
                HashMap<Integer, DeviceSession> newSessions = new HashMap<>();
                var sessIter = sessionMap.entrySet().iterator();
                while (sessIter.hasNext()) {
                    var entry = sessIter.next();
                    Integer newIdx = remap.get(entry.getKey());
                    // Sessions whose old key has no remaining player are closed rather than
                    // carried over.
                    if (newIdx == null) {
                        entry.getValue().close();
                        continue;
                    }
                    DeviceSession s2 = entry.getValue();
                    // The session's own deviceKey must match its new map key.
                    s2.deviceKey = newIdx;
                    newSessions.put(newIdx, s2);
                }
                sessionMap.clear();
                sessionMap.putAll(newSessions);
                ArrayDeque<PendingDevice> remappedPending = new ArrayDeque<>();
                var pendIter = pendingQueue.iterator();
                while (pendIter.hasNext()) {
                    PendingDevice item = pendIter.next();
                    // Pending entries are rebuilt with new keys in their original queue order;
                    // entries with no remap entry are dropped.
                    Integer newKey = remap.get(item.key);
                    if (newKey == null) continue;
                    remappedPending.addLast(new PendingDevice(newKey.intValue(), item.device));
                }
                pendingQueue.clear();
                pendingQueue.addAll(remappedPending);
                // 重新布局：更新所有 index、颜色、图标
                int j = 0;
                while (j < players.size()) {
                    int idx = ++j;
                    // Odd positions get the male icon and even ones the female icon. Colors cycle
                    // through PLAYER_COLORS, so with four colors position 5 takes colors[0].
                    int icon = idx % 2 == 1 ? R.drawable.male : R.drawable.female;
                    PlayerState ps3 = players.get(j - 1);
                    int[] colors = MainActivity.PLAYER_COLORS;
                    ps3.setSlot(idx, colors[(idx - 1) % colors.length], icon);
                }
                // Only after every structure is renumbered are the adapter, list height, status
                // and player sync refreshed, and the snackbar names the removed player.
                activity.adapter.notifyDataSetChanged();
                activity.updateListHeight();
                activity.refreshStatus();
                activity.syncPlayers();
                Snackbar.make(activity.pageView, removedName + "已移除", Snackbar.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
