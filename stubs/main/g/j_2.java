// Stands for AppCompatActivity$2 (an OnContextAvailableListener): installs the served AppCompatDelegate's
// view factory and creates the delegate with its saved state.
package g;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Consumer;

public final class j_2 implements Consumer<Context> {
    public final k_2 a;

    public j_2(k_2 activity) {
        this.a = activity;
    }

    @Override
    public final void accept(Context context) {
        AppCompatDelegate delegate = a.getDelegate();
        delegate.installViewFactory();
        delegate.onCreate(a.e.c.a.consumeRestoredStateForKey("androidx:appcompat"));
    }
}
