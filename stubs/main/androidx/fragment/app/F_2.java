// Stands for androidx.fragment.app.FragmentManager as the back dispatcher names it (w_2.b(), kinds other
// than 0): y = execPendingActions, h = its back callback, M = popBackStackImmediate, g = the activity's
// back dispatcher. Hands on to the served FragmentManager.
package androidx.fragment.app;

import androidx.activity.w_2;

import back.BackCallback;

public final class F_2 {
    public final FragmentManager a;
    public final w_2 g;
    public final BackCallback h = new BackCallback(false, 1, this);

    public F_2(FragmentManager fragments, w_2 dispatcher) {
        this.a = fragments;
        this.g = dispatcher;
    }

    public final boolean y(boolean allowStateLoss) {
        return a.executePendingTransactions();
    }

    public final boolean M() {
        return a.popBackStackImmediate();
    }
}
