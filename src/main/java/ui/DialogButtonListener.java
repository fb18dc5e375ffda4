/*
 * Dialog button listener that closes the page: any click finishes the activity it was built with,
 * whichever button was pressed.
 */
package ui;

import android.content.DialogInterface;

import com.prisaro.mindarena.MainActivity;

/**
 * 弹窗按钮：0 "退出"，关闭页面。
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public DialogButtonListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
