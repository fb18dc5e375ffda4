/*
 * A coroutine lambda that ignores its Unit argument. invoke creates a fresh instance and runs its
 * body immediately, and that body only rethrows a failed result. invoke returns null, and create
 * ignores its item.
 */
package app.eeg.link;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class NoopSuspend extends SuspendLambda implements Function2<Object, Object, Object> {

    public NoopSuspend(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Object invoke(Object item, Object continuation) {
        Unit unit = (Unit) item;
        Continuation completion = (Continuation) continuation;
        NoopSuspend copy = new NoopSuspend(completion);
        // The body runs synchronously on the caller's thread. A failure in it propagates out of
        // invoke.
        copy.invokeSuspend(Unit.INSTANCE);
        return null;
    }

    @Override
    public final Continuation create(Object item, Continuation completion) {
        return new NoopSuspend(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);
        return null;
    }
}
