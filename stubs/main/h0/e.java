// Stands for androidx.savedstate.SavedStateRegistryController: the served controller a, its registry as c.
package h0;

import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

public final class e {
    public final SavedStateRegistryController a;
    public final d c;

    public e(SavedStateRegistryOwner owner) {
        this.a = SavedStateRegistryController.create(owner);
        this.c = new d(a.getSavedStateRegistry());
    }
}
