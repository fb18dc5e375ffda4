// Stands for androidx.activity.OnBackPressedCallback as R8 merged it with FragmentManager's callback:
// kind 0 is MainActivity's (owner the activity), other kinds FragmentManager's (owner a FragmentBackStack).
// OnBackPressedDispatcher.onBackPressed() runs the back action by kind.
package back;

import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.concurrent.CopyOnWriteArrayList;

public class BackCallback {
    public boolean enabled;
    public final int kind;
    public final Object owner;
    public final CopyOnWriteArrayList<Cancellable> cancellables = new CopyOnWriteArrayList<>();
    public FunctionReferenceImpl enabledChangedCallback;

    public BackCallback(boolean enabled, int kind, Object owner) {
        this.enabled = enabled;
        this.kind = kind;
        this.owner = owner;
    }
}
