// Stands for androidx.activity.OnBackPressedCallback as R8 merged it with FragmentManager's callback:
// kind 0 is MainActivity's (owner the activity), other kinds FragmentManager's (owner an F_2).
// androidx.activity.w_2.b() runs the back action by kind.
package back;

import androidx.activity.c_2;

import runtime.MethodRef;

import java.util.concurrent.CopyOnWriteArrayList;

public class BackCallback {
    public boolean enabled;
    public final int kind;
    public final Object owner;
    public final CopyOnWriteArrayList<c_2> cancellables = new CopyOnWriteArrayList<>();
    public MethodRef enabledChangedCallback;

    public BackCallback(boolean enabled, int kind, Object owner) {
        this.enabled = enabled;
        this.kind = kind;
        this.owner = owner;
    }
}
