// Stands for OnBackPressedDispatcher's onBackInvoked (kinds 0 and 2, API 34 and 33) and onBackCancelled
// (kind 1) lambdas.
package androidx.activity;

import core.Done;
import functions.NoArgAction;

public final class p_2 implements NoArgAction {
    public final w_2 a;
    public final int b;

    public p_2(w_2 dispatcher, int kind) {
        this.a = dispatcher;
        this.b = kind;
    }

    @Override
    public final Object call() {
        switch (b) {
            case 1:
                a.c = null;
                return Done.instance;
            default:
                a.b();
                return Done.instance;
        }
    }
}
