// Stands for androidx.lifecycle.LifecycleRegistry (served), with its current state also in the field c.
package androidx.lifecycle;

public final class t_2 extends LifecycleRegistry {
    public Lifecycle.State c = Lifecycle.State.INITIALIZED;

    public t_2(LifecycleOwner provider) {
        super(provider);
    }

    @Override
    public final void handleLifecycleEvent(Lifecycle.Event event) {
        super.handleLifecycleEvent(event);
        c = getCurrentState();
    }
}
