// Stands for AppCompat ActionMenuPresenter: e = its MenuPresenter callback, c = its menu.
package l;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public abstract class k_2 {
    public MenuPresenter.Callback e;
    public MenuBuilder c;
}
