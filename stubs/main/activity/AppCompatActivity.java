// Stands for androidx.appcompat.app.AppCompatActivity with the androidx.activity.ComponentActivity chain
// below it, on android.app.Activity (the served AppCompat 1.1.0 and activity 1.0.0 have no context
// listeners or activity result registry): lifecycle, saved state, context-available listeners, the
// activity result registry with its request codes, the back dispatcher and the AppCompat delegate. The
// delegate's start (AppCompatContextListener) and saved state (AppCompatStateProvider) are registered by
// the subclass's constructor.
package activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import back.OnBackPressedDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ComponentActivity's start-up order in onCreate: restore saved state, call the
 * context-available listeners, then Activity.onCreate and ReportFragment. It routes permission and
 * activity results to ActivityResultRegistry by request code. Unlike AndroidX, a permission result
 * is handed over as a ready name-to-granted map, and codes with no launcher fall through to
 * Activity.
 */
public class AppCompatActivity extends Activity implements LifecycleOwner, SavedStateRegistryOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    public final SavedStateRegistryController savedStateRegistryController = SavedStateRegistryController.create(this);
    private final ArrayList<Consumer<Context>> contextListeners = new ArrayList<>();
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry(this);
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());
    private AppCompatDelegate delegate;

    public final void addOnContextAvailableListener(Consumer<Context> listener) {
        contextListeners.add(listener);
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public final SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistryController.getSavedStateRegistry();
    }

    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        savedStateRegistryController.performRestore(savedInstanceState);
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
        savedStateRegistryController.performSave(outState);
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LinkedHashMap<String, Boolean> result = new LinkedHashMap<>();
        for (int n = 0; n < permissions.length; n++) {
            result.put(permissions[n], grantResults[n] == PackageManager.PERMISSION_GRANTED);
        }
        if (!activityResultRegistry.dispatchResult(requestCode, result)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityResultRegistry.dispatchResult(requestCode, new Instrumentation.ActivityResult(resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
