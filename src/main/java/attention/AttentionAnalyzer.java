/*
 * Collects EEG samples in a shared ring buffer and scores them for attention off the main thread.
 * submitWindow copies the buffer under its lock and hands that copy, with the current sequence
 * value, to a single background executor that runs AttentionTask. The running flag allows only one
 * queued or running task at a time. reset increments sequence so that results computed from
 * earlier windows are dropped before delivery, and it clears the buffer. Results reach the
 * listener on the main looper through the handler.
 */
package attention;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.eeg.device.ClientHolder;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class AttentionAnalyzer {
    /**
     * Static, so every analyzer shares one worker thread, and tasks run one after another in
     * submission order.
     */
    public static final ExecutorService executor =
        Executors.newSingleThreadExecutor(new AttentionThreadFactory());

    public final SampleBuffer buffer = new SampleBuffer(0);
    public final FeatureExtractor extractor = new FeatureExtractor();
    /**
     * True from a successful submitWindow until AttentionTask's finally block clears it.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    public final ClientHolder listener;
    public final Handler handler;
    public final AttentionModel model;

    public long samplesSinceSubmit;
    /**
     * Generation counter: each task captures this value and delivers its result only if the value
     * is unchanged.
     */
    public final AtomicLong sequence = new AtomicLong();

    public AttentionAnalyzer(Context context, ClientHolder listener) {
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        AttentionModel loadedModel;
        try {
            loadedModel = new AttentionModel(context.getApplicationContext());
        } catch (Throwable e) {
            Log.e("AttentionAnalyzer", "Unable to load attention model", e);
            loadedModel = null;
        }
        model = loadedModel;
    }

    public final void reset() {
        // Incremented before the buffer is cleared, so a task already in flight sees a mismatch.
        sequence.incrementAndGet();
        synchronized (buffer) {
            Arrays.fill(buffer.values, 0.0f);
            buffer.writeIndex = 0;
            buffer.count = 0;
        }
        samplesSinceSubmit = 0;
    }

    public final void submitWindow() {
        // A request arriving while a task is pending is dropped, not queued.
        if (!running.compareAndSet(false, true)) return;

        // Read before the copy, so a reset that happens after this point still marks the task's
        // result stale.
        long generation = sequence.get();
        float[] window;
        // Copy the ring buffer's contents, oldest sample first.
        synchronized (buffer) {
            int count = buffer.count;
            window = new float[count];
            // Adding the array length keeps the left operand non-negative while count ≤ length;
            // e.g. length 10, writeIndex 3, count 5 gives start 8 and reads slots 8, 9, 0, 1, 2.
            int start = (buffer.writeIndex - count + buffer.values.length) % buffer.values.length;
            for (int i = 0; i < buffer.count; i++) {
                window[i] = buffer.values[(start + i) % buffer.values.length];
            }
        }
        executor.execute(new AttentionTask(this, window, generation));
    }
}
