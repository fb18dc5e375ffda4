/*
 * Holds the name, address and signal views of one scanned-device row, looked up once when it is
 * built, so that DeviceAdapter's mode 0 bind can set them directly.
 */
package app.devices;

import android.view.View;
import android.widget.TextView;

import com.prisaro.mindarena.R;

import androidx.recyclerview.widget.RecyclerView;

// EEG 设备列表项，负责显示设备名称、地址和信号状态。
public final class ScanDeviceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keeps the adapter that created this holder.
     */
    public final DeviceAdapter adapter;
    public final TextView nameView;
    public final TextView addressView;
    public final TextView signalView;

    public ScanDeviceViewHolder(DeviceAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        nameView = view.findViewById(R.id.deviceName);
        addressView = view.findViewById(R.id.deviceAddress);
        signalView = view.findViewById(R.id.deviceSignal);
    }
}
