/*
 * Runs one meditation inference: it computes spectral features over the 5 s and 3 s spans of the
 * given windows, has the analyzer's model predict a level, and posts it in a DispatchTask to the
 * analyzer's handler. Any failure is logged and resets the analyzer.
 */
package app.analysis.filter;

import android.util.Log;

import attention.DispatchTask;
import feature.FeatureResult;

import java.util.HashMap;

public final class MeditationTask implements Runnable {
    public final MeditationAnalyzer analyzer;
    public final float[] rawWindow;
    public final float[] filteredWindow;
    public final long resetCount;

    public MeditationTask(MeditationAnalyzer analyzer, float[] rawWindow, float[] filteredWindow, long resetCount) {
        this.analyzer = analyzer;
        this.rawWindow = rawWindow;
        this.filteredWindow = filteredWindow;
        this.resetCount = resetCount;
    }

    @Override
    public final void run() {
        try {
            // Features of the 5 s window, plus how the last 3 s differ from it.
            FeatureResult longWindow = SpectralFeatures.computeFeatures(rawWindow, filteredWindow, 5.0);
            FeatureResult shortWindow = SpectralFeatures.computeFeatures(rawWindow, filteredWindow, 3.0);
            // Copied so the diff_3s_ entries leave longWindow's own map untouched. The cast needs
            // a HashMap, so any other map type throws, and the catch below turns that into a
            // reset.
            HashMap<String, Double> features = new HashMap<>((HashMap<String, Double>) longWindow.value);
            SpectralFeatures.addDifferences(features, "diff_3s_", shortWindow, longWindow);
            synchronized (analyzer.lock) {
                // A changed counter means the analyzer was reset while the features were computed,
                // so the stale level is dropped without posting.
                if (analyzer.resetCount.get() != resetCount) {
                    return;
                }
                float level = analyzer.model.predictLevel(features);
                analyzer.handler.post(new DispatchTask(analyzer, resetCount, level, 1));
            }
        } catch (Throwable e) {
            Log.e("MeditationAnalyzer", "Meditation inference failed", e);
            synchronized (analyzer) {
                analyzer.reset();
            }
        } finally {
            // Cleared on every path; otherwise EegTask would never submit another window.
            analyzer.running.set(false);
        }
    }
}
