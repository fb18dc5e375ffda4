// Stands for AppCompat Toolbar's menu-item click callback: toolbar = the Toolbar, toolbar.menuHostHelper
// = its MenuHostHelper, menuHostHelper.menuProviders = the menu providers.
package appcompat;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.MenuHostEntry;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ToolbarMenuItemClickListener implements ActionMenuView.OnMenuItemClickListener {
    public ToolbarState toolbar;

    public static final class ToolbarState {
        public MenuHostState menuHostHelper;
    }

    public static final class MenuHostState {
        public final CopyOnWriteArrayList<MenuHostEntry> menuProviders = new CopyOnWriteArrayList<>();
    }
}
