/*
 * Sends an ImageUploadTask's data one chunk at a time until its offset reaches the data length,
 * reporting progress, completion and failure to the task's callback performer. State moves from 1
 * before the first chunk, to 2 while chunks are sent, 3 while paused, and 4 once finished. Other
 * threads pause, resume and cancel through the TaskControl methods, which change state and the
 * ready gate under the same lock. An InsufficientMtuException leaves the state unchanged and
 * propagates to the caller, so call can be entered again after the MTU is lowered.
 */
package app.eeg.link;

import android.os.ConditionVariable;

import io.runtime.mcumgr.exception.InsufficientMtuException;
import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.task.TaskManager;

import java.util.concurrent.Callable;

import mcumgr.upload.ImageUploadTask;

public final class FetchTask implements Callable<ImageUploadTask>, TaskControl {

    public final ImageUploadTask entry;
    /**
     * The gate starts open, so the first block returns at once.
     */
    public final ConditionVariable ready = new ConditionVariable(true);
    public int state;

    public FetchTask(ImageUploadTask entry) {
        this.entry = entry;
        this.state = RUNNING;
    }

    @Override
    public final ImageUploadTask call() throws InsufficientMtuException {
        // Re-entering a finished task returns it without sending anything or reporting again.
        if (state == DONE) {
            return entry;
        }

        while (true) {
            byte[] image = (byte[]) entry.data;
            // Completion needs non-null data whose length equals the offset. For example, a
            // 1024-byte image at offset 1024 finishes here with onTaskCompleted.
            if (image != null && entry.offset == image.length) {
                synchronized (this) {
                    state = DONE;
                    mcuboot.UploadTaskCallback job = (mcuboot.UploadTaskCallback) entry.target;
                    job.performer.onTaskCompleted(job.task);
                }
                return entry;
            }
            // Blocks while paused. cancel opens the gate so the loop wakes and sees DONE. The check
            // and the write hold the lock that cancel and close hold, so neither is overwritten.
            ready.block();
            synchronized (this) {
                if (state == DONE) {
                    return entry;
                }

                if (state == RUNNING) {
                    state = WAITING;
                }
            }
            try {
                entry.sendChunk();
            } catch (McuMgrException exception) {
                // Rethrown without touching state, so a retry can call again and continue from the
                // offset the caller sets.
                if (exception instanceof InsufficientMtuException) {
                    throw (InsufficientMtuException) exception;
                }
                synchronized (this) {
                    state = DONE;
                    mcuboot.UploadTaskCallback job = (mcuboot.UploadTaskCallback) entry.target;
                    job.performer.onTaskFailed(job.task, exception);
                }
                return entry;
            }

            // If cancel arrived while a chunk was being sent, the loop returns here without
            // reporting progress. An exception from the progress callback is swallowed so the
            // upload keeps going.
            synchronized (this) {
                if (state == DONE) {
                    return entry;
                }

                ImageUploadTask fetchTask = entry;
                int offset = fetchTask.offset;
                int size = fetchTask.totalLength;
                long now = System.currentTimeMillis();
                mcuboot.UploadTaskCallback job = (mcuboot.UploadTaskCallback) fetchTask.target;
                TaskManager callback = job.performer;
                try {
                    callback.onTaskProgressChanged(job.task, offset, size, now);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final synchronized void open() {
        // Resumes only from the paused state 3, and close pauses only from 2. A task still in
        // state 1, before its first chunk, therefore cannot be paused.
        if (state == 3) {
            state = WAITING;
            ready.open();
        }
    }

    @Override
    public final synchronized void close() {
        if (state == 2) {
            state = 3;
            ready.close();
        }
    }

    @Override
    public final synchronized void cancel() {
        // Cancel reports completion, not failure. A call still in the loop then sees DONE at its
        // next locked check and returns without reporting again.
        state = DONE;
        ready.open();
        mcuboot.UploadTaskCallback job = (mcuboot.UploadTaskCallback) entry.target;
        job.performer.onTaskCompleted(job.task);
    }

    private static final int DONE = 4;        // upload finished, failed or cancelled

    private static final int RUNNING = 1;     // ready to upload next chunk

    private static final int WAITING = 2;     // uploading chunks; 3 marks a paused upload
}
