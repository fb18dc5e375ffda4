package app.devices;

import dialog.TipDialog;

import android.content.DialogInterface;

import com.prisaro.mindarena.MainActivity;

// 弹窗关闭与资源释放。
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final TipDialog owner;

    public DialogDismissListener(TipDialog dialogOwner) {
        this.owner = dialogOwner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // On any dismissal, stops the device manager's scan and clears tipDialog. Assumes
        // owner.activity is a MainActivity.
        MainActivity activity = (MainActivity) this.owner.activity;
        activity.deviceManager.stopScan();
        activity.tipDialog = null;
    }
}
