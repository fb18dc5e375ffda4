/*
 * A coroutine exception handler registered under CoroutineExceptionHandler.Key, so a coroutine
 * context holds at most one. The constructor chooses the kind. Kind 0 only logs the message
 * through the Uploader's logger and does not rethrow. Kind 1 walks an array of transaction and job
 * pairs and receives the same throwable for every entry.
 */
package app.eeg.link;

import io.runtime.mcumgr.ble.callback.SmpTransaction;

import java.util.concurrent.CancellationException;

import kotlin.Pair;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.Job;

/**
 * kind 0 reports failure to an Uploader. kind 1 fails every pending transaction of an SMP session.
 */
public final class UploadCompletion extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final int kind;
    public final Object source;

    public UploadCompletion(Uploader source) {
        super(CoroutineExceptionHandler.Key);
        kind = 0;
        this.source = source;
    }

    public UploadCompletion(Pair[] source) {
        super(CoroutineExceptionHandler.Key);
        kind = 1;
        this.source = source;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        switch (kind) {
            case 0:
                ((Uploader) source).log.error("Upload failed: " + throwable.getMessage());
                return;
            default:
                // Null entries are skipped. For each entry the job gets cancel(null) before its
                // callback gets the error.
                for (Pair item : (Pair[]) source) {
                    if (item != null) {
                        Job job = (Job) item.getSecond();
                        if (job != null) {
                            // Cancelling with a null cause gives the job a default cancellation
                            // exception before its transaction callback sees the failure.
                            job.cancel((CancellationException) null);
                        }
                    }
                    if (item != null) {
                        SmpTransaction callback = (SmpTransaction) item.getFirst();
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                }
        }
    }
}
