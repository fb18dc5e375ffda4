/*
 * Renders two kinds of list in one RecyclerView adapter, picked by the constructor used: mode 0
 * shows EEG devices found by a scan, and mode 1 shows one card per player with its connection
 * state. Both modes build the same holder and layout for every row. onBindViewHolder reads each
 * holder's views and fills them from the item at that position. Click handling goes through
 * DeviceActionListener, which gets the holder, the item and an action code that tells the handlers
 * apart. notifyItemByNumber refreshes one player card by its id and only makes sense in mode 1.
 */
package app.devices;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.mindarena.R;

import feature.FeatureResult;
import player.PlayerState;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 蓝牙连接管理——设备卡片状态渲染适配器。
public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 0：扫描到的设备列表；1：设备卡片列表。
    public final int viewType;
    /**
     * Holds EegDevice objects in mode 0 and PlayerState objects in mode 1. Every bind casts to the
     * type for its mode, so mixing the two throws ClassCastException.
     */
    public final List items;
    public final Object listener;

    /**
     * Mode 0 starts with an empty list of its own. Rows appear only after something adds devices
     * to items and notifies the adapter.
     */
    public DeviceAdapter(DeviceSelectCallback listener) {
        this.viewType = 0;
        this.items = new ArrayList();
        this.listener = listener;
    }

    /**
     * Mode 1 keeps the caller's list itself, not a copy, so changes the caller makes show up on
     * the next notify.
     */
    public DeviceAdapter(ArrayList items, FeatureResult listener) {
        this.viewType = 1;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return ((ArrayList) this.items).size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The row type argument is ignored, and every row in an adapter uses the layout for its
        // mode.
        switch (this.viewType) {
            case 0:
                return new ScanDeviceViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_item, viewGroup, false));
            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_item_view, viewGroup, false);
                return new PlayerViewHolder(this, view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.viewType) {
            case 0: {
                ScanDeviceViewHolder deviceHolder = (ScanDeviceViewHolder) viewHolder;
                EegDevice eegDevice = (EegDevice) ((ArrayList) this.items).get(i);
                deviceHolder.nameView.setText(eegDevice.getName());
                deviceHolder.addressView.setText(eegDevice.getAddress());
                int rssi = eegDevice.getRssi();
                // RSSI picks one of three labels: -60 or above, then -75 to -61, then anything
                // lower. For example, -70 fails the first test, passes the second, and gets the
                // middle label.
                deviceHolder.signalView.setText(rssi >= -60 ? "\u4fe1\u53f7\u5f88\u597d" : (rssi >= -75 ? "\u4fe1\u53f7\u826f\u597d" : "\u4fe1\u53f7\u8f83\u5f31"));
                // Action code 4 marks a tap on a scanned device row, and the listener gets the
                // device bound to this row.
                deviceHolder.itemView.setOnClickListener(new DeviceActionListener(deviceHolder, eegDevice, 4));
                return;
            }
            default: {
                PlayerViewHolder playerHolder = (PlayerViewHolder) viewHolder;
                PlayerState player = (PlayerState) this.items.get(i);
                TextView detailText = playerHolder.detailText;
                TextView deviceText = playerHolder.deviceText;
                View actionsRow = playerHolder.actionsRow;
                View itemView = playerHolder.itemView;
                TextView statusText = playerHolder.statusText;
                MaterialButton connectButton = playerHolder.connectButton;
                TextView numberText = playerHolder.numberText;
                // The id is padded to two digits with Locale.US so the digits stay ASCII in any
                // locale, for example 7 becomes "07".
                numberText.setText(String.format(Locale.US, "%02d", player.id));
                numberText.setTextColor(player.color);
                ShapeableImageView avatar = playerHolder.avatar;
                avatar.setImageResource(player.icon);
                avatar.setStrokeColor(ColorStateList.valueOf(player.color));
                TextView nameText = playerHolder.nameText;
                nameText.setText(player.name);
                // The listeners are rebuilt on every bind so each one holds the player now shown
                // by this recycled holder. Code 0 is a tap on the name, 1 the remove button, 2 the
                // actions row and 3 the connect button.
                nameText.setOnClickListener(new DeviceActionListener(playerHolder, player, 0));
                View removeButton = playerHolder.removeButton;
                // The remove button shows only when the list has at least three players, so the
                // last two can't be removed from the card.
                removeButton.setVisibility(playerHolder.adapter.items.size() > 2 ? View.VISIBLE : View.GONE);
                removeButton.setOnClickListener(new DeviceActionListener(playerHolder, player, 1));
                // State 3 gets the connected styling and state 2 the busy styling. Every other
                // value, including 4, goes to the last branch, where 4 changes the chip and the
                // detail text.
                int state = player.state;
                if (state == 3) {
                    deviceText.setText(player.deviceName);
                    statusText.setText("\u5df2\u8fde\u63a5");
                    statusText.setBackgroundResource(R.drawable.chip_connected);
                    statusText.setTextColor(itemView.getContext().getColor(R.color.chip_connected_text));
                    connectButton.setText("\u66f4\u6362\u8bbe\u5907");
                    connectButton.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                    connectButton.setTextColor(itemView.getContext().getColor(R.color.brand));
                    connectButton.setStrokeColor(ColorStateList.valueOf(itemView.getContext().getColor(R.color.brand)));
                    // The 1 dp outline is turned into pixels, for example density 2.75 gives
                    // round(2.75) = 3 px.
                    connectButton.setStrokeWidth(Math.round(1 * itemView.getResources().getDisplayMetrics().density));
                    actionsRow.setVisibility(View.VISIBLE);
                    // A negative batteryLevel means no reading yet and shows a pending label
                    // instead of a percentage.
                    String battery = player.batteryLevel >= 0 ? "\u7535\u91cf " + player.batteryLevel + "%" : "\u7535\u91cf\u8bfb\u53d6\u4e2d";
                    // leadOffNormal has three values: null while it is still unknown, true for
                    // good contact, and false to warn.
                    Boolean wearing = player.leadOffNormal;
                    detailText.setText(battery + "  \u00b7  " + (wearing == null ? "\u4f69\u6234\u72b6\u6001\u68c0\u6d4b\u4e2d"
                            : wearing.booleanValue() ? "\u4f69\u6234\u63a5\u89e6\u6b63\u5e38"
                            : "\u8bf7\u68c0\u67e5\u4f69\u6234\u63a5\u89e6"));
                } else if (state == 2) {
                    deviceText.setText(player.deviceName);
                    statusText.setText("\u8fde\u63a5\u4e2d");
                    statusText.setBackgroundResource(R.drawable.chip_busy);
                    statusText.setTextColor(itemView.getContext().getColor(R.color.chip_busy_text));
                    connectButton.setText("\u8fde\u63a5\u4e2d\u2026");
                    // Only this state disables the button, so a holder recycled from here must be
                    // enabled again at the next bind.
                    connectButton.setEnabled(false);
                    actionsRow.setVisibility(View.GONE);
                    detailText.setText("\u6b63\u5728\u5efa\u7acb\u5b89\u5168\u7684\u84dd\u7259\u6570\u636e\u8fde\u63a5");
                } else {
                    deviceText.setText("\u672a\u8fde\u63a5");
                    statusText.setText(state == 4 ? "\u8fde\u63a5\u5931\u8d25" : "\u5f85\u8fde\u63a5");
                    // State 4 reuses the busy chip and its text colour, and every other state in
                    // this branch gets the waiting chip.
                    statusText.setBackgroundResource(state != 4 ? R.drawable.chip_waiting : R.drawable.chip_busy);
                    statusText.setTextColor(itemView.getContext().getColor(state != 4 ? R.color.chip_waiting_text : R.color.chip_busy_text));
                    connectButton.setText("\u8fde\u63a5\u8bbe\u5907");
                    connectButton.setEnabled(true);
                    connectButton.setBackgroundTintList(ColorStateList.valueOf(itemView.getContext().getColor(R.color.brand)));
                    connectButton.setTextColor(Color.WHITE);
                    connectButton.setStrokeWidth(0);
                    actionsRow.setVisibility(View.GONE);
                    // In state 4 the detail line shows player.statusText.
                    detailText.setText(state == 4 ? player.statusText
                            : "\u8fde\u63a5\u540e\u663e\u793a\u7535\u91cf\u4e0e\u4f69\u6234\u72b6\u6001");
                }
                // The connected branch never calls setEnabled. Without this, a card that moves
                // from state 2 to 3 would keep a disabled button.
                if (state != 2) {
                    connectButton.setEnabled(true);
                }
                actionsRow.setOnClickListener(new DeviceActionListener(playerHolder, player, 2));
                connectButton.setOnClickListener(new DeviceActionListener(playerHolder, player, 3));
                return;
            }
        }
    }

    /**
     * Stops at the first row whose id matches and notifies that row. If no row matches, nothing
     * is called. Every item is cast to PlayerState, so this only holds in mode 1.
     */
    public void notifyItemByNumber(int number) {
        // A linear scan over the list. For example, with ids [1, 2, 3] and number 2, it stops at
        // index 1 and refreshes only that row.
        int index = 0;
        while (index < this.items.size()) {
            if (((PlayerState) this.items.get(index)).id == number) {
                notifyItemChanged(index);
                return;
            }
            ++index;
        }
    }
}
