/*
 * Holds the per-session pieces of the meditation analysis: raw and filtered sample buffers, a
 * FilterChain, spectral features and an optional MeditationModel, plus a main-thread Handler and a
 * shared single-thread executor. reset() returns all of it to a clean start: it bumps resetCount,
 * empties both buffers, zeroes every filter stage's delay state, clears ready and the sample
 * counter, and empties the model's smoother and level history.
 */
package app.analysis.filter;

import threads.NamedThreadFactory;
import attention.SampleBuffer;
import app.eeg.device.ClientHolder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class MeditationAnalyzer {
    /**
     * Static, so every instance queues onto the same single worker thread, and tasks run one at a
     * time in submission order.
     */
    public static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(3));
    public final ClientHolder listener;
    public final Handler handler;
    public final MeditationModel model;
    public final SampleBuffer rawBuffer;
    public final SampleBuffer filteredBuffer;
    public final FilterChain filterBank;
    public final SpectralFeatures spectralFeatures;
    public final AtomicBoolean running;
    public final AtomicLong resetCount;
    public final Object lock;
    public long samplesSinceTrigger;

    public MeditationAnalyzer(Context context, ClientHolder clientHolder) {
        rawBuffer = new SampleBuffer(1);
        filteredBuffer = new SampleBuffer(1);
        filterBank = new FilterChain();
        spectralFeatures = new SpectralFeatures();
        running = new AtomicBoolean();
        resetCount = new AtomicLong();
        lock = new Object();
        listener = clientHolder;
        handler = new Handler(Looper.getMainLooper());
        // Any failure while loading, an Error included, is logged and leaves model null; code that
        // uses the model, such as reset(), checks for null.
        MeditationModel model;
        try {
            model = new MeditationModel(context.getApplicationContext());
        } catch (Throwable throwable) {
            Log.e("MeditationAnalyzer", "Unable to load meditation model", throwable);
            model = null;
        }
        this.model = model;
    }

    public final void reset() {
        resetCount.incrementAndGet();
        // Each buffer is cleared under its own monitor; writeIndex and count return to 0 so the
        // next write starts at slot 0.
        synchronized (rawBuffer) {
            Arrays.fill(rawBuffer.values, 0.0F);
            rawBuffer.writeIndex = 0;
            rawBuffer.count = 0;
        }
        synchronized (filteredBuffer) {
            Arrays.fill(filteredBuffer.values, 0.0F);
            filteredBuffer.writeIndex = 0;
            filteredBuffer.count = 0;
        }
        FilterChain filterBank = this.filterBank;
        BiquadCascade highPassChain = filterBank.highPassChain;
        // Delays go to zero, not to the stored initialState values.
        for (BiquadFilter stage : highPassChain.sections) {
            stage.state1 = 0.0;
            stage.state2 = 0.0;
        }
        BiquadFilter notchFilter = filterBank.notchFilter;
        notchFilter.state1 = 0.0;
        notchFilter.state2 = 0.0;

        BiquadCascade bandPassChain = filterBank.bandPassChain;
        for (BiquadFilter stage : bandPassChain.sections) {
            stage.state1 = 0.0;
            stage.state2 = 0.0;
        }

        filterBank.ready = false;
        samplesSinceTrigger = 0L;
        // lock is taken before the model's own monitor, and the smoother and previousLevels are
        // cleared while both are held.
        synchronized (lock) {
            MeditationModel currentModel = model;
            if (currentModel != null) {
                synchronized (currentModel) {
                    currentModel.smoother.values.clear();
                    currentModel.previousLevels.clear();
                }
            }
        }
    }
}
