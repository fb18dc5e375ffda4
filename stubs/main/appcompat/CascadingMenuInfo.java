// Stands for AppCompat CascadingMenuPopup.CascadingMenuInfo: menu = the menu it shows.
package appcompat;

import androidx.appcompat.view.menu.MenuBuilder;

public final class CascadingMenuInfo {
    public MenuBuilder menu;
}
