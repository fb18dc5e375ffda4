package androidx.activity;

import core.Done;
import functions.NoArgAction;
import runtime.MethodRef;

public final class v_2 extends MethodRef implements NoArgAction {
    public final int i;

    public v_2(int arity, Object receiver, Class owner, String name, String signature, int flags, int options, int kind) {
        super(arity, receiver, owner, name, signature, flags, options);
        this.i = kind;
    }

    @Override
    public final Object call() {
        switch (i) {
            case 0:
                ((w_2) this.receiver).d();
                return Done.instance;
            default:
                ((w_2) this.receiver).d();
                return Done.instance;
        }
    }
}
