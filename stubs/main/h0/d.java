// Stands for androidx.savedstate.SavedStateRegistry: e = registerSavedStateProvider, on the served registry a.
package h0;

import androidx.savedstate.SavedStateRegistry;

public final class d {
    public final SavedStateRegistry a;

    public d(SavedStateRegistry registry) {
        this.a = registry;
    }

    public final void e(String key, SavedStateRegistry.SavedStateProvider provider) {
        a.registerSavedStateProvider(key, provider);
    }
}
