/*
 * Clears the shared UpdateChecker.installPrompting flag whenever the dialog it is attached to is
 * dismissed.
 */
package app.update;

import android.content.DialogInterface;

/**
 * 弹窗关闭后释放提示锁。
 */
public final class UpdateDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        UpdateChecker.installPrompting.set(false);
    }
}
