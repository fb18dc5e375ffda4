// Stands for AppCompat CascadingMenuPopup's hover runnable: closes the next menu, then opens the
// hovered item's submenu.
package appcompat;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import mcumgr.MultiCallback;

public final class CascadingMenuHoverRunnable implements Runnable {
    public final MultiCallback callback;
    public final CascadingMenuInfo next;
    public final MenuItem item;
    public final MenuBuilder menu;

    public CascadingMenuHoverRunnable(MultiCallback callback, CascadingMenuInfo next, MenuItem item, MenuBuilder menu) {
        this.callback = callback;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close(false);
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            // 4 is MenuBuilder's FLAG_KEEP_OPEN_ON_SUBMENU_OPENED.
            menu.performItemAction(item, 4);
        }
    }
}
