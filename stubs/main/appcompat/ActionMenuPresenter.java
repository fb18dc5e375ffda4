// Stands for AppCompat ActionMenuPresenter (package-private in the served appcompat): its MenuPresenter
// callback and its menu.
package appcompat;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public abstract class ActionMenuPresenter {
    public MenuPresenter.Callback callback;
    public MenuBuilder menu;
}
