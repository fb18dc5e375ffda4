// Stands for androidx.lifecycle.viewmodel.CreationExtras (lifecycle 2.5+; the served lifecycle-viewmodel
// is 2.1.0): map = its extras, keyed by CreationExtras.Key.
package extras;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ExtrasBase {
    public final Map map = new LinkedHashMap();
}
