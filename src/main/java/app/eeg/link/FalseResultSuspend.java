/*
 * A coroutine lambda that maps an UploadChunk to a Pair of that chunk and Boolean.FALSE. invoke
 * makes a fresh copy through create holding the chunk, then runs its body at once with Unit, so it
 * never suspends.
 */
package app.eeg.link;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FalseResultSuspend extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object input;

    public FalseResultSuspend(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Object invoke(Object item, Object continuation) {
        UploadChunk value = (UploadChunk) item;
        return ((FalseResultSuspend) create(value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object item, Continuation completion) {
        FalseResultSuspend copy = new FalseResultSuspend(completion);
        copy.input = item;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        UploadChunk value = (UploadChunk) this.input;

        // A failed resume result is rethrown before any Pair is built.
        ResultKt.throwOnFailure(result);
        Boolean evicted = Boolean.FALSE;
        return new Pair(value, evicted);
    }
}
