// Stands for androidx.lifecycle.Lifecycle.State (served) as far as it is named.
package androidx.lifecycle;

public final class m_2 {
    public static final Lifecycle.State DESTROYED = Lifecycle.State.DESTROYED;
}
