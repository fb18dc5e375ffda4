// Stands for androidx.core.view.ViewCompat: a = its view-property map, read only to load the class.
package N;

import java.util.WeakHashMap;

public final class T_2 {
    public static final WeakHashMap a = new WeakHashMap();
}
