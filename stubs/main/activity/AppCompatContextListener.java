// Stands for AppCompatActivity$2 (an OnContextAvailableListener): installs the served AppCompatDelegate's
// view factory and creates the delegate with its saved state.
package activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Consumer;

public final class AppCompatContextListener implements Consumer<Context> {
    public final AppCompatActivity activity;

    public AppCompatContextListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Context context) {
        AppCompatDelegate delegate = activity.getDelegate();
        delegate.installViewFactory();
        delegate.onCreate(activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
    }
}
