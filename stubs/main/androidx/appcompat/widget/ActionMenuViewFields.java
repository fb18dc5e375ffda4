// Stands for ActionMenuView's package-private listeners that its MenuBuilderCallback (merged into
// MultiCallback) reads: z = mOnMenuItemClickListener, u = mMenuBuilderCallback.
package androidx.appcompat.widget;

import androidx.appcompat.view.menu.MenuBuilder;

public final class ActionMenuViewFields {
    public static ActionMenuView.OnMenuItemClickListener z(ActionMenuView view) {
        return view.mOnMenuItemClickListener;
    }

    public static MenuBuilder.Callback u(ActionMenuView view) {
        return view.mMenuBuilderCallback;
    }
}
