/*
 * Function reference used as a BackCallback's enabled-changed hook; invoking it re-runs
 * updateEnabledCallbacks on the dispatcher held as receiver. Both kinds call the same method: kind
 * 0 comes from addCallback and kind 1 from addCancellableCallback.
 */
package back;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class UpdateEnabledCallbacksReference extends FunctionReferenceImpl implements Function0 {
    public final int kind;

    public UpdateEnabledCallbacksReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int options, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                ((OnBackPressedDispatcher) this.receiver).updateEnabledCallbacks();
                return Unit.INSTANCE;
            default:
                ((OnBackPressedDispatcher) this.receiver).updateEnabledCallbacks();
                return Unit.INSTANCE;
        }
    }
}
