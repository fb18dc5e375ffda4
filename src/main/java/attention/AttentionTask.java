/*
 * Background job that turns one snapshot window into an attention score and delivers it. It
 * extracts features, then skips the rest of the work if the analyzer's sequence changed after the
 * window was taken. Otherwise it posts the score to the main thread. A failure at any step is
 * logged and resets the analyzer. The finally block clears running so that the next submitWindow
 * can schedule work again.
 */
package attention;

import android.os.Handler;
import android.util.Log;

public final class AttentionTask implements Runnable {
    public final AttentionAnalyzer analyzer;
    public final float[] samples;
    public final long generation;

    public AttentionTask(AttentionAnalyzer analyzer, float[] samples, long generation) {
        this.analyzer = analyzer;
        this.samples = samples;
        this.generation = generation;
    }

    @Override
    public final void run() {
        try {
            float[] features = analyzer.extractor.extractFeatures(samples);
            // Checked again after feature extraction, which is the costly step, so a reset during
            // extraction skips prediction.
            if (analyzer.sequence.get() == generation) {
                float attention = analyzer.model.predict(features);
                if (analyzer.listener != null) {
                    Handler handler = analyzer.handler;
                    if (handler == null) {
                        if (analyzer.sequence.get() == generation) {
                            analyzer.listener.client.callback.onAttention(attention);
                        }
                    } else {
                        // Kind 0 selects the attention branch in DispatchTask, which repeats the
                        // generation check on the main thread.
                        handler.post(new DispatchTask(analyzer, generation, attention, 0));
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("AttentionAnalyzer", "Attention inference failed", e);
            synchronized (analyzer) {
                analyzer.reset();
            }
        } finally {
            // Cleared on success, on a stale result and on failure alike; otherwise submitWindow
            // would refuse all later windows.
            analyzer.running.set(false);
        }
    }
}
