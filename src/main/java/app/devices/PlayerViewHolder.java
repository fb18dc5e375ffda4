/*
 * Caches the views of one player row, looking each one up once by id so that binding code and
 * DeviceActionListener can reach them. The adapter field lets click handling get from a row back
 * to the adapter's listener and so to the activity. Some field names differ from their ids:
 * detailText uses battery_text, deviceText uses mac_text and actionsRow uses device_manage_button.
 */
package app.devices;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.prisaro.mindarena.R;

import androidx.recyclerview.widget.RecyclerView;

public final class PlayerViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;
    /**
     * DeviceActionListener reads this adapter's listener to find the MainActivity.
     */
    public final DeviceAdapter adapter;
    public final ShapeableImageView avatar;
    public final TextView statusText;
    public final TextView deviceText;
    public final TextView numberText;
    public final TextView detailText;
    public final View removeButton;
    public final MaterialButton connectButton;
    public final View actionsRow;

    public PlayerViewHolder(DeviceAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // findViewById returns null if the inflated layout lacks an id, so each layout used here
        // must contain all nine ids.
        this.nameText = (TextView) view.findViewById(R.id.device_name);
        this.avatar = (ShapeableImageView) view.findViewById(R.id.device_avatar);
        this.statusText = (TextView) view.findViewById(R.id.device_status);
        this.numberText = (TextView) view.findViewById(R.id.number_text);
        this.detailText = (TextView) view.findViewById(R.id.battery_text);
        this.deviceText = (TextView) view.findViewById(R.id.mac_text);
        this.removeButton = view.findViewById(R.id.remove_button);
        this.connectButton = (MaterialButton) view.findViewById(R.id.device_connect_button);
        this.actionsRow = view.findViewById(R.id.device_manage_button);
    }
}
