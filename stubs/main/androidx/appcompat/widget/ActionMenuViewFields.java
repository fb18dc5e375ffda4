// Stands for ActionMenuView's package-private listeners that its MenuBuilderCallback (merged into
// MultiCallback) reads: mOnMenuItemClickListener and mMenuBuilderCallback.
package androidx.appcompat.widget;

import androidx.appcompat.view.menu.MenuBuilder;

public final class ActionMenuViewFields {
    public static ActionMenuView.OnMenuItemClickListener onMenuItemClickListener(ActionMenuView view) {
        return view.mOnMenuItemClickListener;
    }

    public static MenuBuilder.Callback menuBuilderCallback(ActionMenuView view) {
        return view.mMenuBuilderCallback;
    }
}
