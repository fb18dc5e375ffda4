/*
 * Undoes one addCancellableCallback registration. cancel removes the callback from the
 * dispatcher's list and, if it was the in-progress callback, clears that too. It then detaches
 * this handle from the callback, runs the callback's enabled-changed hook and drops it.
 */
package back;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class OnBackPressedCancellable implements Cancellable {
    public final OnBackPressedDispatcher dispatcher;
    public final BackCallback onBackPressedCallback;

    public OnBackPressedCancellable(OnBackPressedDispatcher dispatcher, BackCallback onBackPressedCallback) {
        Intrinsics.checkNotNullParameter(onBackPressedCallback, "onBackPressedCallback");
        this.dispatcher = dispatcher;
        this.onBackPressedCallback = onBackPressedCallback;
    }

    @Override
    public final void cancel() {
        OnBackPressedDispatcher dispatcher = this.dispatcher;
        ArrayDeque callbacks = dispatcher.onBackPressedCallbacks;
        BackCallback onBackPressedCallback = this.onBackPressedCallback;
        callbacks.remove(onBackPressedCallback);
        if (Intrinsics.areEqual(dispatcher.inProgressCallback, onBackPressedCallback)) {
            dispatcher.inProgressCallback = null;
        }
        onBackPressedCallback.cancellables.remove(this);
        // The hook runs after the removal, so the recount in updateEnabledCallbacks no longer sees
        // this callback. With no enabled callbacks left, the system back callback can be
        // unregistered.
        FunctionReferenceImpl enabledChangedCallback = onBackPressedCallback.enabledChangedCallback;
        if (enabledChangedCallback != null) {
            ((Function0) enabledChangedCallback).invoke();
        }
        onBackPressedCallback.enabledChangedCallback = null;
    }
}
