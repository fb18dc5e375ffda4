package androidx.activity;

import back.BackCallback;
import collections.IndexedDeque;
import functions.NoArgAction;
import runtime.Checks;
import runtime.MethodRef;

public final class u_2 implements c_2 {
    public final w_2 b;
    public final BackCallback a;

    public u_2(w_2 dispatcher, BackCallback onBackPressedCallback) {
        Checks.requireParameter(onBackPressedCallback, "onBackPressedCallback");
        this.b = dispatcher;
        this.a = onBackPressedCallback;
    }

    @Override
    public final void cancel() {
        w_2 dispatcher = this.b;
        IndexedDeque callbacks = dispatcher.b;
        BackCallback onBackPressedCallback = this.a;
        callbacks.remove(onBackPressedCallback);
        if (Checks.equal(dispatcher.c, onBackPressedCallback)) {
            dispatcher.c = null;
        }
        onBackPressedCallback.cancellables.remove(this);
        MethodRef enabledChangedCallback = onBackPressedCallback.enabledChangedCallback;
        if (enabledChangedCallback != null) {
            ((NoArgAction) enabledChangedCallback).call();
        }
        onBackPressedCallback.enabledChangedCallback = null;
    }
}
