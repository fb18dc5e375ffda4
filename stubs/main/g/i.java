// Stands for AppCompatActivity$1: saves the AppCompat delegate's state under "androidx:appcompat".
package g;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

public final class i implements SavedStateRegistry.SavedStateProvider {
    public final k_2 a;

    public i(k_2 activity) {
        this.a = activity;
    }

    @Override
    public final Bundle saveState() {
        Bundle outState = new Bundle();
        a.getDelegate().onSaveInstanceState(outState);
        return outState;
    }
}
