// Stands for OnBackPressedDispatcher.Api33Impl: the platform's OnBackInvokedCallback and its
// registration on an OnBackInvokedDispatcher.
package back;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class Api33Impl {
    public static final Api33Impl INSTANCE = new Api33Impl();

    public final OnBackInvokedCallback createOnBackInvokedCallback(BackActionHandler onBackInvoked) {
        return () -> onBackInvoked.invoke();
    }

    public final void registerOnBackInvokedCallback(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback);
    }

    public final void unregisterOnBackInvokedCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.unregisterOnBackInvokedCallback(callback);
    }
}
