// Stands for androidx.activity.OnBackPressedDispatcher.LifecycleOnBackPressedCancellable: keeps a
// callback in the dispatcher while its lifecycle is started, and drops it when that is destroyed.
package back;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleOnBackPressedCancellable implements LifecycleEventObserver, Cancellable {
    public final OnBackPressedDispatcher dispatcher;
    public final Lifecycle lifecycle;
    public final BackCallback onBackPressedCallback;
    public Cancellable currentCancellable;

    public LifecycleOnBackPressedCancellable(OnBackPressedDispatcher dispatcher, Lifecycle lifecycle, BackCallback onBackPressedCallback) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.onBackPressedCallback = onBackPressedCallback;
        lifecycle.addObserver(this);
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            currentCancellable = dispatcher.addCancellableCallback(onBackPressedCallback);
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (currentCancellable != null) {
                currentCancellable.cancel();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            cancel();
        }
    }

    @Override
    public final void cancel() {
        lifecycle.removeObserver(this);
        onBackPressedCallback.cancellables.remove(this);
        if (currentCancellable != null) {
            currentCancellable.cancel();
        }
        currentCancellable = null;
    }
}
