// Stands for OnBackPressedDispatcher.Api33Impl: the platform's OnBackInvokedCallback and its
// registration on an OnBackInvokedDispatcher.
package androidx.activity;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class r_2 {
    public static final r_2 a = new r_2();

    public final OnBackInvokedCallback a(p_2 onBackInvoked) {
        return () -> onBackInvoked.call();
    }

    public final void b(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback);
    }

    public final void c(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.unregisterOnBackInvokedCallback(callback);
    }
}
