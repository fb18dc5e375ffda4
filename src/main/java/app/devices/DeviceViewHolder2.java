package app.devices;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.prisaro.mindarena.R;

import app.recycler.ViewHolderBase;

/**
 * Row holder for one player's device. It keeps its adapter so click listeners can reach the
 * activity through adapter.listener.
 */
public final class DeviceViewHolder2 extends ViewHolderBase {
    public final TextView nameText;
    public final DeviceAdapter adapter;
    public final ShapeableImageView avatar;
    public final TextView statusText;
    public final TextView macText;
    public final TextView signalText;
    public final TextView batteryText;
    public final TextView timeText;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;

    /**
     * Views are looked up once here. A layout lacking one of these ids leaves that field null, and
     * later use throws.
     */
    public DeviceViewHolder2(DeviceAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.nameText = (TextView) view.findViewById(R.id.device_name);
        this.avatar = (ShapeableImageView) view.findViewById(R.id.device_avatar);
        this.statusText = (TextView) view.findViewById(R.id.device_status);
        this.signalText = (TextView) view.findViewById(R.id.signal_text);
        this.batteryText = (TextView) view.findViewById(R.id.battery_text);
        this.macText = (TextView) view.findViewById(R.id.mac_text);
        this.timeText = (TextView) view.findViewById(R.id.device_time);
        this.primaryButton = (MaterialButton) view.findViewById(R.id.device_connect_button);
        this.secondaryButton = (MaterialButton) view.findViewById(R.id.device_manage_button);
    }
}
