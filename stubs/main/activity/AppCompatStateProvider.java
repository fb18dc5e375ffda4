// Stands for AppCompatActivity$1: saves the AppCompat delegate's state under "androidx:appcompat".
package activity;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

/**
 * Returns a new Bundle filled by the delegate's onSaveInstanceState.
 */
public final class AppCompatStateProvider implements SavedStateRegistry.SavedStateProvider {
    public final AppCompatActivity activity;

    public AppCompatStateProvider(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        Bundle outState = new Bundle();
        activity.getDelegate().onSaveInstanceState(outState);
        return outState;
    }
}
