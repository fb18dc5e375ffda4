/*
 * Device picker dialog. The constructor inflates the picker layout, wires a list adapter whose row
 * listener carries this dialog and the player's handler, and sets a dismiss listener. showDevices
 * replaces the whole list with a scan result, and showStatus sets the status line and spinner. The
 * scan callback reaches it through activity.tipDialog.
 */
package dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.devices.DeviceAdapter;
import app.devices.DeviceSelectCallback;
import app.devices.DialogDismissListener;
import app.handlers.PlayerDialogHandler;

import com.prisaro.mindarena.MainActivity;
import com.prisaro.mindarena.R;

import player.PlayerState;

import java.util.ArrayList;

// 设备选择弹窗：搜索状态与扫描到的设备列表。
public final class TipDialog {
    public final MainActivity activity;
    public final Dialog dialog;
    public final TextView statusView;
    public final View progressView;
    public final DeviceAdapter adapter;

    /**
     * The player is carried by the handler, which a picked row reads. Dismissal stops the scan
     * and clears activity.tipDialog.
     */
    public TipDialog(MainActivity activity, PlayerState player, PlayerDialogHandler handler) {
        this.activity = activity;
        // With a null parent, the layout root's own layout_ attributes are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.device_picker_dialog, null);
        this.statusView = view.findViewById(R.id.picker_status);
        this.progressView = view.findViewById(R.id.picker_progress);
        RecyclerView list = view.findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        this.adapter = new DeviceAdapter(new DeviceSelectCallback(this, handler));
        list.setAdapter(this.adapter);
        // The dialog is only built here; it appears once a caller calls show on dialog.
        this.dialog = new Dialog(activity);
        this.dialog.setContentView(view);
        this.dialog.setOnDismissListener(new DialogDismissListener(this));
    }

    public final void showDevices(ArrayList devices) {
        // The list is replaced, not merged, so each call must pass every device to show; an empty
        // list empties the picker.
        this.adapter.items.clear();
        this.adapter.items.addAll(devices);
        this.adapter.notifyDataSetChanged();
    }

    /** busy shows the progress indicator beside the text. */
    public final void showStatus(String text, boolean busy) {
        this.statusView.setText(text);
        this.progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
