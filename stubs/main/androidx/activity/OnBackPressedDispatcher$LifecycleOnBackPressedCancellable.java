// Stands for androidx.activity.OnBackPressedDispatcher.LifecycleOnBackPressedCancellable: keeps a
// callback in the dispatcher while its lifecycle is started, and drops it when that is destroyed.
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.t_2;

import back.BackCallback;

public final class OnBackPressedDispatcher$LifecycleOnBackPressedCancellable implements LifecycleEventObserver, c_2 {
    public final w_2 a;
    public final t_2 b;
    public final BackCallback c;
    public c_2 d;

    public OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(w_2 dispatcher, t_2 lifecycle, BackCallback onBackPressedCallback) {
        this.a = dispatcher;
        this.b = lifecycle;
        this.c = onBackPressedCallback;
        lifecycle.addObserver(this);
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            d = a.addCancellableCallback(c);
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (d != null) {
                d.cancel();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            cancel();
        }
    }

    @Override
    public final void cancel() {
        b.removeObserver(this);
        c.cancellables.remove(this);
        if (d != null) {
            d.cancel();
        }
        d = null;
    }
}
