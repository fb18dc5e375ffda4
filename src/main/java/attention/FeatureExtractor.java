/*
 * Turns a sample array into the 154-value vector the model expects. For each of four trailing
 * windows (3, 5, 10 and 20 seconds) it fills a 38-slot block: 15 time-domain statistics, 22
 * spectral values from a direct DFT, and a 1.0 presence flag. A window longer than the input
 * leaves its block all zero. The last two slots hold the longest window used and the fraction of
 * windows used, so 4×38 + 2 = 154. Every value passes through toFloat, so NaN and infinities
 * become finite numbers.
 */
package attention;

import java.util.Arrays;

public final class FeatureExtractor {
    /**
     * Band edges in Hz, tested as half-open [low, high); frequencies in the gaps, such as 7–8 Hz
     * or 45–49 Hz, fall in no band.
     */
    public static final double[][] bandRanges = {
        {1.0, 4.0}, {4.0, 7.0}, {8.0, 13.0}, {13.0, 20.0},
        {20.0, 30.0}, {30.0, 45.0}, {49.0, 51.0}
    };
    /**
     * Listed in ascending order, so usedSeconds ends as the longest window that fit.
     */
    public static final int[] windowSeconds = {3, 5, 10, 20};

    /**
     * Population variance, dividing by n, with 0 for an empty array.
     */
    public static double variance(double[] values) {
        if (values.length == 0) {
            return 0.0;
        }
        double mean = 0.0;
        for (double value : values) {
            mean += value;
        }
        mean /= values.length;
        double sum = 0.0;
        for (double value : values) {
            double diff = value - mean;
            sum += diff * diff;
        }
        return sum / values.length;
    }

    /**
     * Interpolates linearly between neighbouring ranks: with 4 values the 50th percentile sits at
     * position 1.5, the average of sortedValues[1] and sortedValues[2].
     */
    public static double percentile(double[] sortedValues, double percentile) {
        if (sortedValues.length == 0) {
            return 0.0;
        }
        double position = percentile / 100.0 * (sortedValues.length - 1);
        int lower = (int) Math.floor(position);
        int upper = (int) Math.ceil(position);
        if (lower == upper) {
            return sortedValues[lower];
        }
        double weight = position - lower;
        return sortedValues[lower] * (1.0 - weight) + sortedValues[upper] * weight;
    }

    /**
     * Maps NaN to 0 and clamps everything else, infinities included, to ±1,000,000.
     */
    public static float toFloat(double value) {
        if (Double.isNaN(value)) {
            return 0.0f;
        }
        if (Double.isInfinite(value)) {
            return value > 0.0 ? 1_000_000.0f : -1_000_000.0f;
        }
        return (float) Math.max(-1_000_000.0, Math.min(1_000_000.0, value));
    }

    /**
     * The denominator is floored at 1e-12 and a negative ratio becomes 0 before log1p; e.g. 4 over
     * 1 gives ln 5 ≈ 1.609.
     */
    public static float logRatio(double numerator, double denominator) {
        double ratio = numerator / Math.max(denominator, 1e-12);
        return toFloat(Math.log1p(Math.max(ratio, 0.0)));
    }

    public static float[] extractFeatures(float[] samples) {
        float[] allFeatures = new float[154];
        int allOffset = 0;
        int validScales = 0;
        float usedSeconds = 0.0f;
        for (int seconds : windowSeconds) {
            // 250 samples per second
            int windowSamples = seconds * 250;
            if (samples.length < windowSamples) {
                // Skips the whole 38-slot block, leaving it zero, presence flag included.
                allOffset += 38;
                continue;
            }

            // Uses the most recent samples; with 1500 samples, only the 3 s and 5 s blocks are
            // filled, so usedSeconds is 5 and the fraction is 0.5.
            float[] window = Arrays.copyOfRange(
                samples,
                samples.length - windowSamples,
                samples.length
            );
            int n = window.length;
            double mean = 0.0;
            for (float value : window) {
                mean += value;
            }
            mean /= Math.max(n, 1);

            // The mean is removed first, so every later statistic describes the centred signal and
            // p50 is the median minus the mean.
            double[] centered = new double[n];
            for (int i = 0; i < n; ++i) {
                centered[i] = window[i] - mean;
            }

            double[] sorted = centered.clone();
            Arrays.sort(sorted);

            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            double sumSquares = 0.0;
            double absSum = 0.0;
            for (double value : centered) {
                min = Math.min(min, value);
                max = Math.max(max, value);
                sumSquares += value * value;
                absSum += Math.abs(value);
            }

            double variance = variance(centered);
            double std = Math.sqrt(variance);
            double rms = Math.sqrt(sumSquares / Math.max(n, 1));
            double meanAbs = absSum / Math.max(n, 1);
            double p05 = percentile(sorted, 5.0);
            double p25 = percentile(sorted, 25.0);
            double p50 = percentile(sorted, 50.0);
            double p75 = percentile(sorted, 75.0);
            double p95 = percentile(sorted, 95.0);

            double[] diff = new double[Math.max(n - 1, 0)];
            int signChanges = 0;
            for (int i = 0; i < diff.length; ++i) {
                diff[i] = centered[i + 1] - centered[i];
                // Counts strict sign flips only, so a sample that is exactly zero never counts as
                // a crossing.
                if (centered[i] * centered[i + 1] < 0.0) {
                    signChanges++;
                }
            }
            double diffStd = Math.sqrt(variance(diff));
            double diffMeanAbs = 0.0;
            if (diff.length != 0) {
                for (double value : diff) {
                    diffMeanAbs += Math.abs(value);
                }
                diffMeanAbs /= diff.length;
            }
            double signRate = diff.length == 0 ? 0.0 : signChanges / (double) diff.length;

            double skew = 0.0;
            double kurtosis = -3.0;
            // Below this spread, skew stays 0 and excess kurtosis stays −3, which avoids dividing
            // by a near-zero std.
            if (std >= 1e-3) {
                double third = 0.0;
                double fourth = 0.0;
                for (double value : centered) {
                    double z = value / std;
                    third += z * z * z;
                    fourth += z * z * z * z;
                }
                skew = third / Math.max(n, 1);
                kurtosis = fourth / Math.max(n, 1) - 3.0;
            }
            skew = Math.max(-10.0, Math.min(10.0, skew));
            kurtosis = Math.max(-3.0, Math.min(50.0, kurtosis));

            double varianceFromZero = std * std;
            double diffVariance = variance(diff);
            // Hjorth-style mobility: the ratio of the first difference's spread to the signal's
            // spread; complexityProxy below is the mobility of the difference divided by this
            // value.
            double zeroCrossingProxy = Math.sqrt(diffVariance / Math.max(varianceFromZero, 1e-12));
            double[] diff2 = new double[Math.max(diff.length - 1, 0)];
            for (int i = 0; i < diff2.length; ++i) {
                diff2[i] = diff[i + 1] - diff[i];
            }
            double complexityProxy = Math.sqrt(variance(diff2) / Math.max(diffVariance, 1e-12))
                / Math.max(zeroCrossingProxy, 1e-12);

            int nyquistBin = n / 2;
            // Bin k stands for k×250/n Hz; for n = 750 this gives ceil(165) − 1 = 164, about 54.67
            // Hz, the last bin below 55 Hz.
            int maxFrequencyBin = Math.min(
                nyquistBin,
                Math.max(0, (int) Math.ceil(n * 55.0 / 250) - 1)
            );
            double[] bandEnergies = new double[bandRanges.length];
            // Sized for every bin, but only bins from 1 to 45 Hz are stored, packed from index 0
            // and counted by validPowerBins.
            double[] powerSpectrum = new double[maxFrequencyBin + 1];
            double[] windowed = new double[n];
            for (int i = 0; i < n; ++i) {
                // Hann taper, which reduces leakage between neighbouring bins.
                double windowWeight = n <= 1
                    ? 1.0
                    : 0.5 - 0.5 * Math.cos((2.0 * Math.PI * i) / (n - 1));
                windowed[i] = centered[i] * windowWeight;
            }

            double totalPower = 0.0;
            double lowFrequencyPower = 0.0;
            double validTotalPower = 0.0;
            int validPowerBins = 0;
            for (int k = 0; k <= maxFrequencyBin; ++k) {
                // For n = 750 the bins are 1/3 Hz apart, so k = 3 is the first bin kept (1 Hz).
                double frequency = k * 250 / (double) n;
                if (frequency < 1.0 || frequency >= 55.0) {
                    continue;
                }
                // A direct DFT costs n steps per bin; the 20 s window (n = 5000) evaluates about
                // 1080 kept bins × 5000 samples.
                double step = k * (-2.0 * Math.PI) / n;
                double stepCos = Math.cos(step);
                double stepSin = Math.sin(step);
                double real = 0.0;
                double imaginary = 0.0;
                double phaseCos = 1.0;
                double phaseSin = 0.0;
                // The phasor is rotated by one step per sample instead of evaluating cos/sin each time.
                for (int i = 0; i < n; ++i) {
                    double value = windowed[i];
                    real += value * phaseCos;
                    imaginary += value * phaseSin;
                    // Each step multiplies the phasor by e^(i·step); rounding error in this
                    // product builds up across the n steps.
                    double nextCos = phaseCos * stepCos - phaseSin * stepSin;
                    phaseSin = phaseSin * stepCos + phaseCos * stepSin;
                    phaseCos = nextCos;
                }
                double power = real * real + imaginary * imaginary;
                // Power below 45 Hz is the denominator for relative band power; totalPower also
                // includes 45–55 Hz and feeds the line-noise ratio.
                if (frequency < 45.0) {
                    lowFrequencyPower += power;
                }
                totalPower += power;
                // Uses ≤ 45, unlike the < 45 above, so a bin at exactly 45 Hz enters the entropy
                // but not lowFrequencyPower.
                if (frequency <= 45.0) {
                    powerSpectrum[validPowerBins++] = power;
                    validTotalPower += power;
                }
                for (int band = 0; band < bandRanges.length; ++band) {
                    double[] range = bandRanges[band];
                    if (frequency >= range[0] && frequency < range[1]) {
                        bandEnergies[band] += power;
                    }
                }
            }

            double spectralEntropy = 0.0;
            // Shannon entropy in bits, divided by log2 of the bin count to fall in [0, 1]: a flat
            // spectrum gives 1 and a single peak gives near 0.
            if (validPowerBins > 1 && validTotalPower > 1e-12) {
                for (int i = 0; i < validPowerBins; ++i) {
                    double probability = powerSpectrum[i] / Math.max(validTotalPower, 1e-12);
                    spectralEntropy -= probability * (Math.log(Math.max(probability, 1e-12)) / Math.log(2.0));
                }
                spectralEntropy /= Math.max(Math.log(validPowerBins) / Math.log(2.0), 1e-12);
            }

            int offset = allOffset;
            // Block layout: 15 time-domain values, then 14 band log and relative powers, 7 band
            // log-ratios and the entropy, for 37 values in all.
            allFeatures[offset++] = toFloat(rms);
            allFeatures[offset++] = toFloat(std);
            allFeatures[offset++] = toFloat(meanAbs);
            allFeatures[offset++] = toFloat(max - min);
            allFeatures[offset++] = toFloat(p75 - p25);
            allFeatures[offset++] = toFloat(p95 - p05);
            allFeatures[offset++] = toFloat(p50);
            allFeatures[offset++] = toFloat(diffStd);
            allFeatures[offset++] = toFloat(diffMeanAbs);
            allFeatures[offset++] = toFloat(signRate);
            allFeatures[offset++] = toFloat(skew);
            allFeatures[offset++] = toFloat(kurtosis);
            allFeatures[offset++] = toFloat(varianceFromZero);
            allFeatures[offset++] = toFloat(zeroCrossingProxy);
            allFeatures[offset++] = toFloat(complexityProxy);

            double delta = bandEnergies[0];
            double theta = bandEnergies[1];
            double alpha = bandEnergies[2];
            double lowBeta = bandEnergies[3];
            double highBeta = bandEnergies[4];
            double gamma = bandEnergies[5];
            double lineNoise = bandEnergies[6];
            double beta = lowBeta + highBeta;
            allFeatures[offset++] = toFloat(Math.log1p(delta));
            allFeatures[offset++] = toFloat(delta / Math.max(lowFrequencyPower, 1e-12));
            allFeatures[offset++] = toFloat(Math.log1p(theta));
            allFeatures[offset++] = toFloat(theta / Math.max(lowFrequencyPower, 1e-12));
            allFeatures[offset++] = toFloat(Math.log1p(alpha));
            allFeatures[offset++] = toFloat(alpha / Math.max(lowFrequencyPower, 1e-12));
            allFeatures[offset++] = toFloat(Math.log1p(lowBeta));
            allFeatures[offset++] = toFloat(lowBeta / Math.max(lowFrequencyPower, 1e-12));
            allFeatures[offset++] = toFloat(Math.log1p(highBeta));
            allFeatures[offset++] = toFloat(highBeta / Math.max(lowFrequencyPower, 1e-12));
            allFeatures[offset++] = toFloat(Math.log1p(gamma));
            allFeatures[offset++] = toFloat(gamma / Math.max(lowFrequencyPower, 1e-12));
            allFeatures[offset++] = toFloat(Math.log1p(lineNoise));
            allFeatures[offset++] = toFloat(lineNoise / Math.max(lowFrequencyPower, 1e-12));
            allFeatures[offset++] = logRatio(theta, alpha);
            allFeatures[offset++] = logRatio(alpha, theta);
            allFeatures[offset++] = logRatio(beta, theta + alpha);
            allFeatures[offset++] = logRatio(lowBeta, alpha);
            allFeatures[offset++] = logRatio(highBeta, alpha);
            allFeatures[offset++] = logRatio(gamma, beta);
            allFeatures[offset++] = logRatio(lineNoise, totalPower);
            allFeatures[offset++] = toFloat(spectralEntropy);
            // Skips past the 37 values just written; the presence flag takes the 38th slot.
            allOffset += 37;
            allFeatures[allOffset++] = 1.0f;
            validScales++;
            usedSeconds = seconds;
        }

        // After four blocks allOffset is 152, so these two values fill slots 152 and 153.
        allFeatures[allOffset++] = usedSeconds;
        allFeatures[allOffset++] = validScales / (float) windowSeconds.length;
        return allFeatures;
    }
}
