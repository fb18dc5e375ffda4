// Stands for androidx.fragment.app.FragmentManager as the back dispatcher names it (callbacks of a kind
// other than 0): its pending actions, its back callback, its back stack and the activity's back
// dispatcher. Hands on to the served FragmentManager.
package back;

import androidx.fragment.app.FragmentManager;

public final class FragmentBackStack {
    public final FragmentManager fragmentManager;
    public final OnBackPressedDispatcher onBackPressedDispatcher;
    public final BackCallback onBackPressedCallback = new BackCallback(false, 1, this);

    public FragmentBackStack(FragmentManager fragments, OnBackPressedDispatcher dispatcher) {
        this.fragmentManager = fragments;
        this.onBackPressedDispatcher = dispatcher;
    }

    public final boolean execPendingActions(boolean allowStateLoss) {
        return fragmentManager.executePendingTransactions();
    }

    public final boolean popBackStackImmediate() {
        return fragmentManager.popBackStackImmediate();
    }
}
