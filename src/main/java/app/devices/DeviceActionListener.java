/*
 * Handles taps on device-list rows, picking its behaviour from an integer action fixed at
 * construction. Player rows reach MainActivity through their adapter's listener, a FeatureResult
 * whose value is the activity. From there they rename the player, confirm removal, disconnect the
 * player's device or open the device picker. Rows inside that picker instead reach a
 * DeviceSelectCallback holding the picker's TipDialog and the PlayerDialogHandler of the player
 * who opened it. The tapped EegDevice is then bound to that player, queued in the DeviceManager
 * for connection, and the picker is dismissed.
 */
package app.devices;

import app.handlers.PlayerDialogHandler;

import dialog.TipDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.players.RenameClickListener;

import com.google.android.material.snackbar.Snackbar;

import androidx.recyclerview.widget.RecyclerView;

import player.PlayerState;

import feature.FeatureResult;

import app.update.UpdateClickListener;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.mindarena.MainActivity;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Shared click handler for device rows. Actions 0 to 3 need a PlayerViewHolder holder and a
 * PlayerState target. Any other action needs a ScanDeviceViewHolder and an EegDevice, or the casts
 * throw ClassCastException.
 */
public final class DeviceActionListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; it also decides which concrete types holder and target
     * must have.
     */
    public final int action;
    public final RecyclerView.ViewHolder holder;
    /**
     * Either a PlayerState or an EegDevice, cast inside onClick to match the action.
     */
    public final Object target;

    public DeviceActionListener(RecyclerView.ViewHolder holder, Object target, int action) {
        this.action = action;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object target = this.target;
        RecyclerView.ViewHolder holder = this.holder;
        switch (action) {
            case 0: {
                // Rename the player
                PlayerViewHolder deviceHolder = (PlayerViewHolder) holder;
                PlayerState player = (PlayerState) target;
                // The adapter of a player row must carry a FeatureResult listener whose value is
                // the MainActivity, or this cast fails.
                MainActivity activity = (MainActivity) ((FeatureResult) deviceHolder.adapter.listener).value;
                // Typed as TextView but built as an EditText; the same view goes to
                // RenameClickListener, which runs when Save is pressed.
                TextView input = new EditText(activity);
                input.setSingleLine(true);
                input.setText(player.name);
                input.setSelectAllOnFocus(true);
                // Sides get 24dp and the top 8dp, so the field lines up with the dialog title; the
                // bottom padding is zero.
                int padding = activity.dpToPx(24);
                FrameLayout layout = new FrameLayout(activity);
                layout.setPadding(padding, activity.dpToPx(8), padding, 0);
                // The field fills the padded dialog width.
                layout.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle("\u4fee\u6539\u9009\u624b\u540d\u79f0");
                builder.setView(layout);
                // With a null listener the negative button only dismisses the dialog.
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.setPositiveButton("\u4fdd\u5b58", new RenameClickListener(activity, player, input, 0));
                builder.create().show();
                return;
            }
            case 1: {
                // Remove the player, keeping at least two
                PlayerViewHolder deviceHolder = (PlayerViewHolder) holder;
                PlayerState player = (PlayerState) target;
                MainActivity activity = (MainActivity) ((FeatureResult) deviceHolder.adapter.listener).value;
                // Removal is refused once only two players remain; with three players the
                // confirmation opens, with two only the snackbar shows.
                if (activity.players.size() <= 2) {
                    Snackbar.make(activity.pageView, "\u81f3\u5c11\u9700\u8981\u4fdd\u7559 2 \u540d\u9009\u624b", Snackbar.LENGTH_SHORT).show();
                } else {
                    // The dialog text depends only on whether the player's state equals 1.
                    String message = player.state != 1
                            ? "\u79fb\u9664\u540e\u5c06\u540c\u65f6\u65ad\u5f00\u8be5\u9009\u624b\u7684\u8111\u7535\u8bbe\u5907\uff0c\u5176\u4ed6\u9009\u624b\u4f1a\u81ea\u52a8\u91cd\u65b0\u7f16\u53f7\u3002"
                            : "\u79fb\u9664\u540e\uff0c\u5176\u4ed6\u9009\u624b\u4f1a\u81ea\u52a8\u91cd\u65b0\u7f16\u53f7\u3002";
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    String title = "\u79fb\u9664" + player.name + "\uff1f";
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setNegativeButton("\u53d6\u6d88", null);
                    // Nothing is removed until the positive button runs UpdateClickListener with
                    // this player and code 5.
                    builder.setPositiveButton("\u786e\u8ba4\u79fb\u9664", new UpdateClickListener(activity, player, 5));
                    builder.create().show();
                }
                return;
            }
            case 2: {
                // Disconnect the player's device
                PlayerViewHolder deviceHolder = (PlayerViewHolder) holder;
                PlayerState player = (PlayerState) target;
                MainActivity activity = (MainActivity) ((FeatureResult) deviceHolder.adapter.listener).value;
                DeviceManager manager = activity.deviceManager;
                int playerId = player.id;
                // Queue entries matched by a DeviceKeyPredicate built from this player's id are
                // dropped before disconnect is called.
                manager.pendingDevices.removeIf(new DeviceKeyPredicate(playerId, 0));
                manager.disconnect(playerId, true);
                Snackbar.make(activity.pageView, player.name + "\u7684\u8bbe\u5907\u5df2\u65ad\u5f00", Snackbar.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                // Open the device picker for the player
                PlayerViewHolder deviceHolder = (PlayerViewHolder) holder;
                PlayerState player = (PlayerState) target;
                MainActivity activity = (MainActivity) ((FeatureResult) deviceHolder.adapter.listener).value;
                // The new picker replaces any earlier one stored on the activity. Its handler
                // keeps this player, so a later pick in the list is bound to them.
                activity.tipDialog = new TipDialog(activity, player, new PlayerDialogHandler(activity, player, 9, false));
                activity.tipDialog.showDevices(activity.scannedDevices);
                Dialog dialog = (Dialog) activity.tipDialog.dialog;
                // The window is adjusted only after show(), and getWindow() is still checked for
                // null before use.
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window lets only the dialog layout's own background show.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    int widthPixels = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
                    float density = dialog.getContext().getResources().getDisplayMetrics().density;
                    // The width is capped at 620dp but always leaves 48dp of screen. For example,
                    // density 2.0 on a 1080px screen gives min(1240, 984) = 984px, and on a 2560px
                    // screen gives min(1240, 2464) = 1240px.
                    attributes.width = Math.min(Math.round(620 * density), widthPixels - Math.round(48 * density));
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    attributes.dimAmount = 0.36F;
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setAttributes(attributes);
                }
                // Runs after the picker is already visible.
                activity.checkPermissionsAndBluetooth();
                return;
            }
            default: {
                // Assign the picked device to the player and queue the connection
                ScanDeviceViewHolder scanHolder = (ScanDeviceViewHolder) holder;
                EegDevice device = (EegDevice) target;
                // In the picker, the adapter's listener is a DeviceSelectCallback rather than a
                // FeatureResult.
                DeviceSelectCallback callback = (DeviceSelectCallback) scanHolder.adapter.listener;
                TipDialog dialog = (TipDialog) callback.dialog;
                PlayerDialogHandler handler = (PlayerDialogHandler) callback.handler;
                DeviceManager manager = ((MainActivity) handler.activity).deviceManager;
                int playerId = ((PlayerState) handler.player).id;
                ArrayDeque queue = manager.pendingDevices;
                MainActivity mainActivity = manager.activity;
                LinkedHashMap players = manager.states;
                // The player is looked up again in the manager's state map by id; if it is absent,
                // only the dismiss below runs.
                PlayerState player = (PlayerState) players.get(playerId);
                if (player != null) {
                    String address = device.getAddress();
                    // A null or empty address skips the ownership check and goes straight to
                    // connecting.
                    if (address != null && !address.isEmpty()) {
                        for (PlayerState other : (Collection<PlayerState>) players.values()) {
                            // Addresses are compared ignoring case, and the tapped player's own
                            // entry is skipped.
                            if (other.id != playerId && address.equalsIgnoreCase(other.deviceAddress)) {
                                int status = other.state;
                                // Another player holding the same address blocks the pick only
                                // while its state is 2 or 3; any other state lets the loop
                                // continue.
                                if (status != 2 && status != 3) {
                                    continue;
                                }
                                // Device is already connecting or connected for another player
                                player.state = 4;
                                player.statusText = "\u8be5\u8bbe\u5907\u5df2\u5206\u914d\u7ed9\u5176\u4ed6\u9009\u624b";
                                mainActivity.notifyPlayerChanged(playerId);
                                ((Dialog) dialog.dialog).dismiss();
                                return;
                            }
                        }
                    }
                    // Scanning stops and any earlier connection for this player is cleared before
                    // the new device is recorded.
                    manager.stopScan();
                    queue.removeIf(new DeviceKeyPredicate(playerId, 2));
                    manager.disconnect(playerId, false);
                    String name = device.getName();
                    String deviceAddress = device.getAddress();
                    // A null name or address is stored as an empty string.
                    player.deviceName = name == null ? "" : name;
                    player.deviceAddress = deviceAddress == null ? "" : deviceAddress;
                    player.state = 2;
                    player.statusText = "\u6b63\u5728\u8fde\u63a5";
                    // Battery level and lead-off status are reset, since the new device has not
                    // reported them yet.
                    player.batteryLevel = -1;
                    player.leadOffNormal = null;
                    mainActivity.notifyPlayerChanged(playerId);
                    // The event carries the device's address and the current wall-clock time in
                    // milliseconds.
                    mainActivity.sendConnectivityEvent(playerId, device.getAddress(), "CONNECTING", System.currentTimeMillis());
                    // The request joins the back of the queue, and connectNext is asked to proceed
                    // with the queue.
                    queue.addLast(new PendingDevice(playerId, device));
                    manager.connectNext();
                }
                ((Dialog) dialog.dialog).dismiss();
                return;
            }
        }
    }
}
