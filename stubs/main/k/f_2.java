// Stands for AppCompat CascadingMenuPopup.CascadingMenuInfo: b = the menu it shows.
package k;

import androidx.appcompat.view.menu.MenuBuilder;

public final class f_2 {
    public MenuBuilder b;
}
