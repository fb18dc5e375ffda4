// Stands for AppCompat CascadingMenuPopup: f = its submenu handler, h = the showing menus (f_2).
package k;

import android.os.Handler;

import java.util.ArrayList;

public abstract class g_2 {
    public Handler f;
    public final ArrayList h = new ArrayList();
}
