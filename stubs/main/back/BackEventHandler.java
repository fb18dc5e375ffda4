// Stands for OnBackPressedDispatcher's onBackStarted (kind 0) and onBackProgressed (kind 1) lambdas
// (API 34 back gesture). The callbacks here have no start or progress handlers: a start only records
// the callback in progress, a progress step has nothing to tell.
package back;

import android.window.BackEvent;

import java.util.ListIterator;

public final class BackEventHandler {
    public final OnBackPressedDispatcher dispatcher;
    public final int kind;

    public BackEventHandler(OnBackPressedDispatcher dispatcher, int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    public final void invoke(BackEvent backEvent) {
        if (kind != 0) {
            return;
        }
        BackCallback callback = null;
        ListIterator iterator = dispatcher.onBackPressedCallbacks.listIterator(dispatcher.onBackPressedCallbacks.size());
        while (callback == null && iterator.hasPrevious()) {
            BackCallback candidate = (BackCallback) iterator.previous();
            if (candidate.enabled) {
                callback = candidate;
            }
        }
        dispatcher.inProgressCallback = callback;
    }
}
