/*
 * A one-argument callback that always returns Unit. The general constructor takes any target and
 * tag. The Mutex constructor fixes tag 2 and stores only the mutex.
 */
package app.eeg.link;

import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.task.Task;
import io.runtime.mcumgr.task.TaskManager;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.sync.Mutex;

/**
 * tag 0 reports a job outcome, 1 forwards a result to a channel, and any other tag calls unlock(null)
 * on a mutex.
 */
public final class ResumeContinuation implements Function1 {
    public final Object arg;
    public final int tag;

    public ResumeContinuation(Object target, int kind) {
        this.tag = kind;
        this.arg = target;
    }

    public ResumeContinuation(Mutex mutex, CancellableContinuation continuation) {
        this.tag = 2;
        this.arg = mutex;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.tag) {
            case 0:
                mcuboot.UploadTaskCallback job = (mcuboot.UploadTaskCallback) this.arg;
                Task request = job.task;
                TaskManager callback = job.performer;
                // For tag 0 the argument is the job's terminating throwable, or null when it ended
                // normally.
                Throwable throwable = (Throwable) arg;
                // Null and cancellation both report completion. Other errors reach onTaskFailed,
                // wrapped in McuMgrException if needed.
                if (throwable == null) {
                    callback.onTaskCompleted(request);
                } else if (throwable instanceof CancellationException) {
                    callback.onTaskCompleted(request);
                } else if (throwable instanceof McuMgrException) {
                    callback.onTaskFailed(request, (McuMgrException) throwable);
                } else {
                    callback.onTaskFailed(request, new McuMgrException(throwable));
                }
                return Unit.INSTANCE;
            case 1:
                SendChannel channel = (SendChannel) this.arg;
                UploadResult result = (UploadResult) arg;
                // A null result fails here. offer never suspends, so invoke returns at once even
                // if the channel cannot take the result.
                Intrinsics.checkNotNullParameter(result, "result");
                channel.offer(result);
                break;
            default:
                ((Mutex) this.arg).unlock(null);
                break;
        }
        return Unit.INSTANCE;
    }
}
