// Stands for androidx.appcompat.app.AppCompatActivity with the androidx.activity.ComponentActivity chain
// below it, on android.app.Activity: e = the saved-state controller, h = addOnContextAvailableListener,
// j = the next local request code, k = the activity result registry, i() = getOnBackPressedDispatcher(),
// e() = getLifecycle(). The AppCompat delegate's start (g.j_2) and saved state (g.i) are registered by
// the subclass's constructor.
package g;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.w_2;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ReportFragment;
import androidx.lifecycle.r_2;
import androidx.lifecycle.t_2;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class k_2 extends Activity implements r_2, SavedStateRegistryOwner {
    private final t_2 lifecycle = new t_2(this);
    public final h0.e e = new h0.e(this);
    private final ArrayList<Consumer<Context>> contextListeners = new ArrayList<>();
    public final AtomicInteger j = new AtomicInteger();
    public final ActivityResultRegistry k = new ActivityResultRegistry(this);
    private final w_2 backDispatcher = new w_2(() -> super.onBackPressed());
    private AppCompatDelegate delegate;

    public final void h(Consumer<Context> listener) {
        contextListeners.add(listener);
    }

    public final w_2 i() {
        return backDispatcher;
    }

    @Override
    public final t_2 e() {
        return lifecycle;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public final SavedStateRegistry getSavedStateRegistry() {
        return e.c.a;
    }

    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        e.a.performRestore(savedInstanceState);
        for (Consumer<Context> listener : contextListeners) {
            listener.accept(this);
        }
        super.onCreate(savedInstanceState);
        ReportFragment.injectIfNeededIn(this);
        if (Build.VERSION.SDK_INT >= 33) {
            backDispatcher.setOnBackInvokedDispatcher(getOnBackInvokedDispatcher());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e.a.performSave(outState);
    }

    @Override
    public void onBackPressed() {
        backDispatcher.b();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LinkedHashMap<String, Boolean> result = new LinkedHashMap<>();
        for (int n = 0; n < permissions.length; n++) {
            result.put(permissions[n], grantResults[n] == PackageManager.PERMISSION_GRANTED);
        }
        if (!k.a(requestCode, result)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!k.a(requestCode, new Instrumentation.ActivityResult(resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
