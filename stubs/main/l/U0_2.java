// Stands for AppCompat Toolbar's menu-item click callback: a = the Toolbar, a.G = its MenuHostHelper,
// a.G.b = the menu providers.
package l;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.y_2;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class U0_2 implements ActionMenuView.OnMenuItemClickListener {
    public ToolbarState a;

    public static final class ToolbarState {
        public MenuHostState G;
    }

    public static final class MenuHostState {
        public final CopyOnWriteArrayList<y_2> b = new CopyOnWriteArrayList<>();
    }
}
