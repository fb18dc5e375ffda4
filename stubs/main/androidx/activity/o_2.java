// Stands for OnBackPressedDispatcher's onBackStarted (kind 0) and onBackProgressed (kind 1) lambdas
// (API 34 back gesture). The callbacks here have no start or progress handlers: a start only records
// the callback in progress (w_2.c), a progress step has nothing to tell.
package androidx.activity;

import android.window.BackEvent;

import back.BackCallback;

import java.util.ListIterator;

public final class o_2 {
    public final w_2 a;
    public final int b;

    public o_2(w_2 dispatcher, int kind) {
        this.a = dispatcher;
        this.b = kind;
    }

    public final void a(BackEvent backEvent) {
        if (b != 0) {
            return;
        }
        BackCallback callback = null;
        ListIterator iterator = a.b.listIterator(a.b.size());
        while (callback == null && iterator.hasPrevious()) {
            BackCallback candidate = (BackCallback) iterator.previous();
            if (candidate.enabled) {
                callback = candidate;
            }
        }
        a.c = callback;
    }
}
