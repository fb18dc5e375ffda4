// Stands for AppCompat CascadingMenuPopup (package-private in the served appcompat): its submenu hover
// handler and the showing menus (CascadingMenuInfo).
package appcompat;

import android.os.Handler;

import java.util.ArrayList;

public abstract class CascadingMenuPopup {
    public Handler subMenuHoverHandler;
    public final ArrayList showingMenus = new ArrayList();
}
