/*
 * Turns a stream of channel-2 microvolt samples at 250 Hz into per-band EEG power estimates over a
 * sliding 5-second window. addSamples validates each batch and appends it to a ring buffer. Once
 * 1250 samples are held, it copies them out oldest-first, removes the mean, computes a one-sided
 * power spectrum by direct DFT, and sums that spectrum into frequency bands with sumBandPower. Two
 * band sets come out: native bands up to 56 Hz with ratios over their own total, and a
 * protocol-comparable set with different edges scaled to 0..10000 through safeRatio and
 * EegBandValue. Any invalid batch resets the buffer, so accumulation restarts from zero.
 */
package com.prisaro.eegsdk.analysis;

import com.prisaro.eegsdk.model.EegBandPower;

public final class EegBandPowerAnalyzer {

    public static final int REQUIRED_SAMPLE_RATE_HZ = 250;
    public static final int WINDOW_SAMPLE_COUNT = REQUIRED_SAMPLE_RATE_HZ * 5;
    /**
     * A 1250-sample window at 250 Hz gives 0.2 Hz per spectral bin, so every band edge below is
     * resolved in 0.2 Hz steps.
     */
    public static final double FREQUENCY_RESOLUTION_HZ =
            REQUIRED_SAMPLE_RATE_HZ / (double) WINDOW_SAMPLE_COUNT;
    private static final double EPSILON = 1e-9;

    /**
     * Circular storage for the latest window of samples.
     */
    public final double[] ringBuffer = new double[WINDOW_SAMPLE_COUNT];
    /**
     * Next slot to write; once the buffer is full it also points at the oldest sample.
     */
    public int writeIndex;
    public int filledCount;
    /**
     * Samples accepted since the last reset; each result reports it as its window end index.
     */
    public long totalSampleCount;

    /**
     * Returns null until 1250 samples are buffered, then a fresh result on every call over the
     * latest 1250. Example: with batches of 25 samples, the first 49 calls return null and results
     * start at the 50th. The method is synchronized because it mutates the shared buffer, and one
     * full-window call runs about 626 × 1250 DFT steps while holding the lock.
     */
    public synchronized EegBrainWave addSamples(int reportedSampleRateHz, double[] channel2Uv) {
        // A wrong rate, an empty or null batch, or a length not divisible by 5 discards all
        // buffered data instead of mixing the batch into the window.
        if (reportedSampleRateHz != REQUIRED_SAMPLE_RATE_HZ
                || channel2Uv == null
                || channel2Uv.length == 0
                || channel2Uv.length % 5 != 0) {
            reset();
            return null;
        }

        // The whole batch is checked before anything is written, so a NaN or infinity never leaves
        // a batch half appended.
        for (double sample : channel2Uv) {
            if (Double.isNaN(sample) || Double.isInfinite(sample)) {
                reset();
                return null;
            }
        }

        for (double sample : channel2Uv) {
            ringBuffer[writeIndex] = sample;
            writeIndex = (writeIndex + 1) % WINDOW_SAMPLE_COUNT;
            if (filledCount < WINDOW_SAMPLE_COUNT) {
                filledCount++;
            }
        }
        totalSampleCount += channel2Uv.length;

        if (filledCount < WINDOW_SAMPLE_COUNT) {
            return null;
        }

        // Unrolls the ring oldest-first so the DFT sees the samples in time order.
        double[] window = new double[WINDOW_SAMPLE_COUNT];
        double sum = 0d;
        for (int i = 0; i < WINDOW_SAMPLE_COUNT; i++) {
            window[i] = ringBuffer[(writeIndex + i) % WINDOW_SAMPLE_COUNT];
            sum += window[i];
        }

        // Subtracting the mean removes the DC offset so it cannot leak into the lowest bins.
        double mean = sum / WINDOW_SAMPLE_COUNT;
        for (int i = 0; i < WINDOW_SAMPLE_COUNT; i++) {
            window[i] -= mean;
        }

        // One-sided power spectral density via a direct DFT with a rotating phasor
        int half = WINDOW_SAMPLE_COUNT / 2;
        // half is 625, so psd holds 626 bins covering 0 to 125 Hz in 0.2 Hz steps.
        double[] psd = new double[half + 1];
        for (int k = 0; k <= half; k++) {
            // The phasor starts at angle 0 and advances by angleStep on each sample through the
            // angle-addition identities, which avoids a cos and a sin call per sample. The sign of
            // the imaginary part does not affect the power.
            double angleStep = -2d * Math.PI * k / WINDOW_SAMPLE_COUNT;
            double cosStep = Math.cos(angleStep);
            double sinStep = Math.sin(angleStep);
            double cos = 1d;
            double imaginary = 0d;
            double real = 0d;
            double sin = 0d;
            for (int i = 0; i < WINDOW_SAMPLE_COUNT; i++) {
                real += window[i] * cos;
                imaginary += window[i] * sin;
                // nextCos is held aside because the sin update must still use the old cos.
                double nextCos = cos * cosStep - sin * sinStep;
                sin = cos * sinStep + sin * cosStep;
                cos = nextCos;
            }

            // Divides by sample rate times length, 250 × 1250 = 312500, giving density in µV²/Hz.
            double power = (imaginary * imaginary + real * real)
                    / (double) (REQUIRED_SAMPLE_RATE_HZ * WINDOW_SAMPLE_COUNT);
            // Bins 1..624 fold in their negative-frequency mirror, hence the doubling; the DC bin
            // and the 125 Hz Nyquist bin have no mirror.
            if (k != 0 && k != half) {
                power *= 2d;
            }
            psd[k] = power;
        }

        // Lower edges are inclusive and upper edges exclusive, so adjacent bands never share a
        // bin. For example, theta takes bins 20..39 (4.0–7.8 Hz) and alpha starts at bin 40 (8.0
        // Hz). Delta starts at bin 3 (0.6 Hz) because 0.5 Hz falls between bins.
        double delta = sumBandPower(psd, 0.5d, 4d, false);
        double theta = sumBandPower(psd, 4d, 8d, false);
        double alpha = sumBandPower(psd, 8d, 12d, false);
        double lowBeta = sumBandPower(psd, 12d, 22d, false);
        double highBeta = sumBandPower(psd, 22d, 32d, false);
        double beta = lowBeta + highBeta;
        // Only gamma includes its upper edge, so the 56 Hz bin 280 is counted.
        double gamma = sumBandPower(psd, 32d, 56d, true);

        double deltaTheta = delta + theta;
        // A second band set with 8–13, 13–30 and inclusive 30–80 Hz edges. Its total reuses delta
        // and theta and therefore spans 0.6–80 Hz.
        double comparableAlpha = sumBandPower(psd, 8d, 13d, false);
        double comparableBeta = sumBandPower(psd, 13d, 30d, false);
        double comparableGamma = sumBandPower(psd, 30d, 80d, true);
        double comparableTotal = deltaTheta + comparableAlpha
                + comparableBeta + comparableGamma;

        // Only the 0..10000 scaled ratios of this set are kept; its absolute powers are dropped.
        EegBandPower protocolComparable = new EegBandPower(
                new EegBandValue(delta, safeRatio(delta, comparableTotal))
                        .getScaledRelativePower(),
                new EegBandValue(theta, safeRatio(theta, comparableTotal))
                        .getScaledRelativePower(),
                new EegBandValue(comparableAlpha,
                        safeRatio(comparableAlpha, comparableTotal)).getScaledRelativePower(),
                new EegBandValue(comparableBeta,
                        safeRatio(comparableBeta, comparableTotal)).getScaledRelativePower(),
                new EegBandValue(comparableGamma,
                        safeRatio(comparableGamma, comparableTotal)).getScaledRelativePower());

        // The native total spans bins 3..280 (0.6–56 Hz). The native ratios together exceed 1
        // whenever beta is nonzero, because beta repeats lowBeta plus highBeta.
        double nativeTotal = deltaTheta + alpha + beta + gamma;

        return new EegBrainWave(
                totalSampleCount,
                nativeTotal,
                new EegBandValue(delta, safeRatio(delta, nativeTotal)),
                new EegBandValue(theta, safeRatio(theta, nativeTotal)),
                new EegBandValue(alpha, safeRatio(alpha, nativeTotal)),
                new EegBandValue(lowBeta, safeRatio(lowBeta, nativeTotal)),
                new EegBandValue(highBeta, safeRatio(highBeta, nativeTotal)),
                new EegBandValue(beta, safeRatio(beta, nativeTotal)),
                new EegBandValue(gamma, safeRatio(gamma, nativeTotal)),
                protocolComparable);
    }

    public synchronized int getBufferedSampleCount() {
        return filledCount;
    }

    /**
     * Example: with 1000 samples buffered, 250 more are needed before addSamples returns a result.
     */
    public synchronized int getRemainingSampleCount() {
        return WINDOW_SAMPLE_COUNT - filledCount;
    }

    /**
     * Old ringBuffer values stay in place but are never read, because a result needs filledCount
     * to climb back to 1250, which rewrites every slot.
     */
    public synchronized void reset() {
        writeIndex = 0;
        filledCount = 0;
        totalSampleCount = 0L;
    }

    /**
     * Integrates psd over [startHz, endHz), or over [startHz, endHz] when endInclusive is set, by
     * summing density times the 0.2 Hz bin width, so the result is in µV². Bin 0 (DC) is always
     * skipped.
     */
    public static double sumBandPower(double[] psd,
                                      double startHz,
                                      double endHz,
                                      boolean endInclusive) {
        double total = 0d;
        for (int bin = 1; bin < psd.length; bin++) {
            double frequencyHz = bin * FREQUENCY_RESOLUTION_HZ;
            // EPSILON absorbs floating-point error in bin × 0.2, so a bin meant to sit exactly on
            // an edge such as 8.0 Hz is treated as lying on that edge.
            boolean afterStart = frequencyHz + EPSILON >= startHz;
            boolean beforeEnd = endInclusive
                    ? frequencyHz <= endHz + EPSILON
                    : frequencyHz < endHz - EPSILON;
            if (afterStart && beforeEnd) {
                total += psd[bin] * FREQUENCY_RESOLUTION_HZ;
            }
        }
        return total;
    }

    /**
     * Returns 0 for non-finite input or a non-positive total; otherwise returns value/total
     * clamped to [0, 1], e.g. 3 over 12 gives 0.25.
     */
    public static double safeRatio(double value, double total) {
        if (Double.isNaN(value) || Double.isInfinite(value)
                || Double.isNaN(total) || Double.isInfinite(total) || total <= 0d) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, value / total));
    }
}
