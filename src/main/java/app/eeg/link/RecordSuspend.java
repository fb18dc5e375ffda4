/*
 * A coroutine lambda that passes each UploadProgress to the owning upload job's TaskManager as
 * onTaskProgressChanged. invoke makes a copy bound to the same job and progress value, runs it
 * synchronously, and returns Unit.
 */
package app.eeg.link;

import io.runtime.mcumgr.task.Task;
import io.runtime.mcumgr.task.TaskManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RecordSuspend extends SuspendLambda implements Function2<Object, Object, Object> {

    public final mcuboot.UploadTaskCallback owner;

    public Object input;

    public RecordSuspend(mcuboot.UploadTaskCallback job, Continuation completion) {
        super(2, completion);
        this.owner = job;
    }

    @Override
    public final Object invoke(Object item, Object continuation) {
        UploadProgress arg = (UploadProgress) item;
        RecordSuspend copy = (RecordSuspend) create(arg, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        copy.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object item, Continuation completion) {
        // The copy keeps the same owner job, so every progress value goes to one callback.
        RecordSuspend copy = new RecordSuspend(this.owner, completion);
        copy.input = item;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        UploadProgress progress = (UploadProgress) this.input;

        ResultKt.throwOnFailure(result);
        int bytes = progress.offset;
        int total = progress.size;
        // The timestamp is passed to the callback exactly as the UploadProgress holds it.
        long nanos = progress.timestamp;
        TaskManager callback = this.owner.performer;
        // Throws NullPointerException if owner.performer is null, before the tracker is touched.
        callback.getClass();
        try {
            Task task = this.owner.task;
            // Any exception from the listener is swallowed here, so a failing listener never
            // propagates out of invoke.
            callback.onTaskProgressChanged(task, bytes, total, nanos);
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
