/*
 * Runs one deferred action chosen by `kind`. `payload` and `target` are its two operands, and
 * their types depend on the kind, so `run()` casts them in each branch. Kinds 7, 8, 11 and 12 pass
 * device data to the client's callback. Kind 13 first feeds the samples through the band-power,
 * meditation and attention analyzers, which all read the client's sample rate, and kind 12 resets
 * those analyzers when that rate changes. Other kinds deliver lifecycle, font, consumer,
 * fragment-operation, activation-report and firmware-update events. Anything thrown inside `run()`
 * is rethrown unchanged, checked exceptions included.
 */
package app.eeg;

import feature.FeatureResult;
import network.ActivationApi;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.SpecialEffectsController.Operation;

import app.analysis.filter.BiquadFilter;
import app.analysis.filter.FilterChain;
import app.analysis.filter.MeditationAnalyzer;
import app.analysis.filter.MeditationTask;
import app.eeg.device.ActivationReporter;
import app.eeg.device.ClientHolder;
import attention.AttentionAnalyzer;
import attention.SampleBuffer;

import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.analysis.EegBrainWave;
import com.prisaro.eegsdk.dfu.DfuError;
import com.prisaro.eegsdk.dfu.DfuProgress;
import com.prisaro.eegsdk.dfu.ZytwDfuCallback;
import com.prisaro.eegsdk.model.DeviceInfo;
import com.prisaro.eegsdk.model.EegData;
import com.prisaro.eegsdk.model.FirmwareUpdateInfo;
import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.model.SampleRateResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class EegTask implements Runnable {
    /**
     * Selects the branch in `run()`; kind 5 and any value above 14 fall through to the default
     * branch, which reports a DFU error.
     */
    public final int kind;
    /**
     * Not final, unlike the other two fields, and each branch casts it to the type that branch
     * expects.
     */
    public Object payload;
    public final Object target;

    public EegTask(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Sets the same fields as the first constructor, but takes `target` before `payload`.
     */
    public EegTask(Object target, Object payload, int kind, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Always builds a kind 6 task: `payload` is the pending operation list, and `target` is the
     * operation to remove and settle.
     */
    public EegTask(DefaultSpecialEffectsController controller, ArrayList operations, Operation operation) {
        this.kind = 6;
        this.payload = operations;
        this.target = operation;
    }

    /**
     * Runs the same EEG packet through three analyzers in turn, each gated on lead-off quality,
     * then fires the client callbacks in a fixed order.
     */
    private final void processEegData() {
        EegBrainWave brainWave;
        // Band power is computed only while the electrodes report normal contact; otherwise the
        // analyzer is cleared, so no stale samples carry over a contact loss.
        if (((EegData) this.payload).getSignalQuality().isLeadOffNormal()) {
            brainWave = ((ZytwEegClient) this.target).bandPowerAnalyzer.addSamples(((ZytwEegClient) this.target).sampleRateHz, ((EegData) this.payload).getMicrovoltSamples());
        } else {
            ((ZytwEegClient) this.target).bandPowerAnalyzer.reset();
            brainWave = null;
        }
        ZytwEegClient zytwEegClient = (ZytwEegClient) this.target;
        MeditationAnalyzer meditationAnalyzer = zytwEegClient.meditationAnalyzer;
        int sampleRateHz = zytwEegClient.sampleRateHz;
        boolean isLeadOffNormal = ((EegData) this.payload).getSignalQuality().isLeadOffNormal();
        double[] microvoltSamples = ((EegData) this.payload).getMicrovoltSamples();
        synchronized (meditationAnalyzer) {
            // Meditation analysis needs a loaded model, exactly 250 Hz and good non-empty input;
            // failing any of these resets the analyzer, so a later window never spans a gap.
            if (meditationAnalyzer.model == null || sampleRateHz != 250 || !isLeadOffNormal || microvoltSamples == null || microvoltSamples.length == 0) {
                meditationAnalyzer.reset();
            } else {
                FilterChain filterBank = meditationAnalyzer.filterBank;
                float[] filteredSamples;
                if (microvoltSamples.length == 0) {
                    filteredSamples = new float[0];
                } else {
                    filteredSamples = new float[microvoltSamples.length];
                    for (int index = 0; index < microvoltSamples.length; index++) {
                        double sample = microvoltSamples[index];
                        double input;
                        // NaN or infinite samples enter the filters as 0.0, because one NaN would
                        // otherwise stay in the recursive biquad state for every following sample.
                        if (!Double.isNaN(sample) && !Double.isInfinite(sample)) {
                            input = microvoltSamples[index];
                        } else {
                            input = 0.0;
                        }
                        float output = 0.0F;
                        if (!filterBank.ready) {
                            // On the first sample, prime each section's state from that sample before filtering
                            for (BiquadFilter section : filterBank.highPassChain.sections) {
                                section.state1 = section.initialState1 * input;
                                section.state2 = section.initialState2 * input;
                            }
                            double afterFirst = filterBank.highPassChain.process(input);
                            // The notch stage is primed from the high-pass output rather than the
                            // raw input, since that output is the first value this stage receives;
                            // the band-pass sections are primed the same way from the notch
                            // output.
                            BiquadFilter middle = filterBank.notchFilter;
                            middle.state1 = middle.initialState1 * afterFirst;
                            middle.state2 = middle.initialState2 * afterFirst;
                            double afterMiddle = middle.process(afterFirst);
                            for (BiquadFilter section : filterBank.bandPassChain.sections) {
                                section.state1 = section.initialState1 * afterMiddle;
                                section.state2 = section.initialState2 * afterMiddle;
                            }
                            double result = filterBank.bandPassChain.process(afterMiddle);
                            if (!Double.isNaN(result)) {
                                // Results are clamped to ±1e6, so 2.5e6 becomes 1e6, and a NaN
                                // result leaves the output at 0.
                                output = (float) Math.max(-1.0E6, Math.min(1.0E6, result));
                            }
                            filteredSamples[index] = output;
                            // Set after the first sample, so priming happens only once until
                            // something clears this flag.
                            filterBank.ready = true;
                        } else {
                            // Steady-state path: the stages run in the same order as in the
                            // priming path, high-pass, then notch, then band-pass.
                            double result = filterBank.bandPassChain.process(filterBank.notchFilter.process(filterBank.highPassChain.process(input)));
                            if (!Double.isNaN(result)) {
                                output = (float) Math.max(-1.0E6, Math.min(1.0E6, result));
                            }
                            filteredSamples[index] = output;
                        }
                    }
                }
                // The raw and filtered buffers grow in step, both by the length of this packet.
                meditationAnalyzer.rawBuffer.add(microvoltSamples);
                meditationAnalyzer.filteredBuffer.append(filteredSamples);
                meditationAnalyzer.samplesSinceTrigger += microvoltSamples.length;
                SampleBuffer rawBuffer = meditationAnalyzer.rawBuffer;
                int bufferedCount;
                synchronized (rawBuffer) {
                    bufferedCount = rawBuffer.count;
                }
                // A window is taken once at least 1250 samples are buffered and at least 250 new
                // ones have arrived; with 240 pending plus 25 new, 265 triggers it and the modulo
                // keeps 15. A 600-sample packet still triggers only once and keeps 100.
                if (bufferedCount >= 1250 && meditationAnalyzer.samplesSinceTrigger >= 250L) {
                    meditationAnalyzer.samplesSinceTrigger = meditationAnalyzer.samplesSinceTrigger % 250L;
                    // Starts a task only if none is running; otherwise this window is skipped
                    // rather than queued.
                    if (meditationAnalyzer.running.compareAndSet(false, true)) {
                        long resetCount = meditationAnalyzer.resetCount.get();
                        // Both snapshots and the reset count are taken while holding the
                        // analyzer's lock, so the task gets matching inputs.
                        float[] rawWindow = meditationAnalyzer.rawBuffer.snapshot();
                        float[] filteredWindow = meditationAnalyzer.filteredBuffer.snapshot();
                        MeditationAnalyzer.EXECUTOR.execute(new MeditationTask(meditationAnalyzer, rawWindow, filteredWindow, resetCount));
                    }
                }
            }
        }
        AttentionAnalyzer attentionAnalyzer = ((ZytwEegClient) this.target).attentionAnalyzer;
        int attentionRateHz = ((ZytwEegClient) this.target).sampleRateHz;
        boolean isLeadOffNormal2 = ((EegData) this.payload).getSignalQuality().isLeadOffNormal();
        double[] microvoltSamples2 = ((EegData) this.payload).getMicrovoltSamples();
        synchronized (attentionAnalyzer) {
            // Same gating as the meditation path: any failed condition clears the attention
            // buffer.
            if (attentionAnalyzer.model == null || attentionRateHz != 250 || !isLeadOffNormal2 || microvoltSamples2 == null || microvoltSamples2.length == 0) {
                attentionAnalyzer.reset();
            } else {
                attentionAnalyzer.buffer.add(microvoltSamples2);
                attentionAnalyzer.samplesSinceSubmit += microvoltSamples2.length;
                SampleBuffer attentionBuffer = attentionAnalyzer.buffer;
                int attentionCount;
                synchronized (attentionBuffer) {
                    attentionCount = attentionBuffer.count;
                }
                if (attentionCount >= 1250 && attentionAnalyzer.samplesSinceSubmit >= 250L) {
                    // Keeps the remainder, so submissions stay about once per 250 samples, as in
                    // the meditation branch.
                    attentionAnalyzer.samplesSinceSubmit %= 250L;
                    attentionAnalyzer.submitWindow();
                }
            }
        }
        ((ZytwEegClient) this.target).callback.onEegData((EegData) this.payload);
        ((ZytwEegClient) this.target).callback.onBandPower(((EegData) this.payload).getBandPower());
        ((ZytwEegClient) this.target).callback.onSignalQuality(((EegData) this.payload).getSignalQuality());
        // A `null` brainWave means contact was lost or the analyzer produced nothing, so the local
        // brain-wave callback is skipped after the three unconditional callbacks.
        if (brainWave != null) {
            ((ZytwEegClient) this.target).callback.onLocalBrainWave(brainWave);
        }
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    ((ActivityTracker) this.payload).owner = this.target;
                    return;
                case 1:
                    ((Application) this.target).unregisterActivityLifecycleCallbacks((ActivityTracker) this.payload);
                    return;
                case 2:
                    // Calls the activity-stop method found by reflection on `target`, passing the
                    // reason string when the variant that takes one was found.
                    Object activity = this.payload;
                    Object obj = this.target;
                    try {
                        Method method = RecreatorReflection.withReason;
                        if (method != null) {
                            method.invoke(obj, activity, Boolean.FALSE, "AppCompat recreation");
                        } else {
                            RecreatorReflection.withoutReason.invoke(obj, activity, Boolean.FALSE);
                        }
                    } catch (RuntimeException e) {
                        Class<?> cls = e.getClass();
                        // Only a plain RuntimeException whose message starts with "Unable to stop"
                        // is rethrown; its subclasses and other messages are swallowed without
                        // logging.
                        if (cls == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                            throw e;
                        }
                    } catch (Throwable th) {
                        // This branch also catches the InvocationTargetException that
                        // `Method.invoke` uses to wrap anything the invoked method throws, so such
                        // failures are only logged.
                        Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                    }
                    return;
                case 3:
                    FeatureResult featureResult = (FeatureResult) this.payload;
                    Typeface typeface = (Typeface) this.target;
                    // The callback is optional; with none set the retrieved typeface is dropped.
                    ResourcesCompat.FontCallback fontCallback = (ResourcesCompat.FontCallback) featureResult.callback;
                    if (fontCallback != null) {
                        fontCallback.onFontRetrieved(typeface);
                        return;
                    }
                    return;
                case 4:
                    ((Consumer) this.payload).accept(this.target);
                    return;
                case 6:
                    // Removal and applying the final state happen only if the operation is still in the list.
                    if (((ArrayList) this.payload).contains((Operation) this.target)) {
                        ((ArrayList) this.payload).remove((Operation) this.target);
                        // Applies the final state to the fragment's view only after removing the
                        // operation, so a second task for the same operation finds nothing and
                        // does nothing.
                        Operation.State.applyState(((Operation) this.target).fragment.getView(), ((Operation) this.target).finalState);
                        return;
                    }
                    return;
                case 7:
                    ((ZytwEegClient) this.target).callback.onImuData((ImuData) this.payload);
                    return;
                case 8:
                    ((ClientHolder) this.target).client.callback.onFirmwareUpdateInfo((FirmwareUpdateInfo) this.payload);
                    return;
                case 9:
                    ZytwEegClient.readNextDeviceInfo((ZytwEegClient) this.target, ((BluetoothGattCharacteristic) this.payload).getUuid());
                    return;
                case 10:
                    ActivationReporter activationReporter = (ActivationReporter) this.target;
                    byte[] reportJson = (byte[]) this.payload;
                    try {
                        // Throws NullPointerException when `http` is null, which the catch below
                        // turns into a logged network failure.
                        activationReporter.http.getClass();
                        int httpStatus = ActivationApi.send(reportJson);
                        // Any status outside 200–299 only logs a warning; nothing is retried or
                        // rethrown.
                        if (httpStatus < 200 || httpStatus >= 300) {
                            String warningMessage = "Activation report ignored non-success HTTP status: " + httpStatus;
                            try {
                                Log.w("EegActivation", warningMessage);
                            } catch (RuntimeException e2) {
                                // logging failures are ignored
                            }
                        } else {
                            String completedMessage = "Activation report completed";
                            try {
                                Log.d("EegActivation", completedMessage);
                            } catch (RuntimeException e2) {
                                // logging failures are ignored
                            }
                        }
                    } catch (Exception networkError) {
                        // Only the exception's class name is logged, not its message or stack.
                        String failureMessage = "Activation report network failure was ignored: " + networkError.getClass().getSimpleName();
                        try {
                            Log.d("EegActivation", failureMessage);
                        } catch (RuntimeException e4) {
                            // logging failures are ignored
                        }
                    }
                    return;
                case 11:
                    ((ZytwEegClient) this.target).callback.onDeviceInfo((DeviceInfo) this.payload);
                    return;
                case 12:
                    // On a rate change, all three analyzers are cleared before the new rate is
                    // stored, so no buffer mixes samples from two rates; the callback fires
                    // whether or not the rate changed.
                    if (((ZytwEegClient) this.target).sampleRateHz != ((SampleRateResponse) this.payload).getSampleRateHz()) {
                        ((ZytwEegClient) this.target).bandPowerAnalyzer.reset();
                        MeditationAnalyzer meditationAnalyzer = ((ZytwEegClient) this.target).meditationAnalyzer;
                        synchronized (meditationAnalyzer) {
                            meditationAnalyzer.reset();
                        }
                        AttentionAnalyzer attentionAnalyzer = ((ZytwEegClient) this.target).attentionAnalyzer;
                        synchronized (attentionAnalyzer) {
                            attentionAnalyzer.reset();
                        }
                        ((ZytwEegClient) this.target).sampleRateHz = ((SampleRateResponse) this.payload).getSampleRateHz();
                    }
                    ((ZytwEegClient) this.target).callback.onSampleRate((SampleRateResponse) this.payload);
                    return;
                case 13:
                    processEegData();
                    return;
                case 14:
                    ((ZytwDfuCallback) this.payload).onProgress((DfuProgress) this.target);
                    return;
                default:
                    ((ZytwDfuCallback) this.payload).onError((DfuError) this.target);
                    return;
            }
        } catch (Throwable th3) {
            // The generic helper lets checked exceptions leave `run()` even though `Runnable`
            // cannot declare them.
            throw sneakyThrow(th3);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at runtime, so the original throwable propagates unchanged and the
        // return type is never actually produced.
        throw (T) thrown;
    }
}
