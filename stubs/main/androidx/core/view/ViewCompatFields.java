// Stands for androidx.core.view.ViewCompat's static view-property map (private in the served class),
// read only to load the class.
package androidx.core.view;

import java.util.WeakHashMap;

public final class ViewCompatFields {
    public static final WeakHashMap viewPropertyAnimatorMap = new WeakHashMap();
}
