/*
 * Computes a map of named signal features from the newest windowSec seconds of two float channels
 * sampled at 250 Hz. Channel A supplies amplitude statistics on the raw samples. Channel B is
 * linearly detrended, then turned into a Welch power spectrum of 91 bins at 0.5 Hz spacing (0–45
 * Hz), which feeds band power, spectral entropy and an aperiodic log-log fit. The Hann window and
 * DFT tables are built once at class load and shared by every call. addDifferences later subtracts
 * two FeatureResults key by key over FEATURE_NAMES.
 */
package app.analysis.filter;

import feature.FeatureResult;
import mcumgr.MultiCallback;
import java.util.Arrays;
import java.util.HashMap;

public final class SpectralFeatures {
    /**
     * Parallel to BAND_RANGES, so index i names the Hz range at BAND_RANGES[i]. addBandFeatures
     * reads bands by fixed index, so reordering changes its ratios.
     */
    public static final String[] BAND_NAMES = {
            "delta", "theta", "alpha", "low_alpha", "high_alpha",
            "smr", "low_beta", "high_beta", "gamma"
    };
    /**
     * Ranges overlap: alpha spans both alpha halves and low_beta covers smr. Summed band powers
     * therefore exceed total power.
     */
    public static final double[][] BAND_RANGES = {
            {1, 4}, {4, 8}, {8, 12}, {8, 10}, {10, 12},
            {12, 15}, {12, 20}, {20, 30}, {30, 45}
    };
    /**
     * Keys subtracted by addDifferences; each is among the keys computeFeatures writes, so a
     * missing one would only yield NaN.
     */
    public static final String[] FEATURE_NAMES = {
            "delta_rel_power", "theta_rel_power", "alpha_rel_power", "low_beta_rel_power",
            "high_beta_rel_power", "gamma_rel_power",
            "theta_alpha_ratio", "alpha_beta_ratio", "calm_ratio", "engagement_ratio",
            "emg_proxy_ratio", "slow_wave_ratio", "spectral_entropy", "aperiodic_slope"
    };
    public static final double[] HANN_WINDOW;
    /**
     * Row k holds cos/sin of -2πkn/500 for n in 0..499, projecting one 500-sample frame onto k ×
     * 0.5 Hz.
     */
    public static final double[][] COS_TABLE = trigTable(false);
    public static final double[][] SIN_TABLE = trigTable(true);

    static {
        HANN_WINDOW = new double[500];
        for (int i = 0; i < HANN_WINDOW.length; i++) {
            // Dividing by 500 rather than 499 gives the periodic form: weight 0 at i=0, 1 at
            // i=250, and the last sample is not zero.
            HANN_WINDOW[i] = 0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / 500);
        }
    }

    /**
     * Returns null if either channel has fewer than n samples. Example: windowSec 2.0 gives n =
     * 500, one Welch frame; 4.0 gives 1000 samples and three frames starting at 0, 250 and 500.
     */
    public static FeatureResult computeFeatures(float[] sigA, float[] sigB, double windowSec) {
        int n = (int) Math.round(windowSec * 250.0);
        if (sigA.length < n || sigB.length < n) return null;
        float[] a = Arrays.copyOfRange(sigA, sigA.length - n, sigA.length);
        float[] b = Arrays.copyOfRange(sigB, sigB.length - n, sigB.length);
        double[] raw = toDoubles(a);
        double[] clean = linearDetrend(toDoubles(b));
        // Windows under 250 samples are rejected. Windows of 250–499 samples pass but get an
        // all-zero spectrum, so band, entropy and aperiodic values all come out 0.
        if (clean.length < 250) return null;
        double[] powerBins = averagePeriodogram(clean);
        // bandPower reads the bins back by casting the wrapper's target field to double[].
        MultiCallback spectrum = new MultiCallback(powerBins, 0);
        // Integrates 1 Hz up to, but not including, 45 Hz; this total is the denominator of every
        // relative power.
        double totalPower = bandPower(spectrum, 1.0, 45.0);
        double[] bandPowers = new double[BAND_NAMES.length];
        for (int i = 0; i < BAND_NAMES.length; i++)
            bandPowers[i] = bandPower(spectrum, BAND_RANGES[i][0], BAND_RANGES[i][1]);

        double[] aperiodic = fitAperiodic(powerBins);
        HashMap<String, Double> values = new HashMap<>();
        values.put("window_sec", windowSec);
        values.put("total_power", totalPower);
        values.put("spectral_entropy", spectralEntropy(powerBins));
        values.put("aperiodic_slope", aperiodic[0]);
        values.put("aperiodic_offset", aperiodic[1]);
        // Amplitude statistics use channel A before any detrending, while the clean statistics
        // reuse detrended channel B.
        addRawStats(values, raw, clean, estimateFlatlineFraction(raw));
        addBandFeatures(values, bandPowers, totalPower);
        return new FeatureResult(values, 29);
    }

    /**
     * NaN and infinite samples become 0.0 so later sums, sorts and extrema stay finite.
     */
    private static double[] toDoubles(float[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = Float.isNaN(values[i]) || Float.isInfinite(values[i]) ? 0.0 : values[i];
        return result;
    }

    /**
     * Writes prefix+key as left minus right; a null left or a key absent on either side stores
     * NaN. A null right throws, since its value is dereferenced unchecked.
     */
    public static void addDifferences(HashMap<String, Double> out, String prefix, FeatureResult left, FeatureResult right) {
        for (String key : FEATURE_NAMES) {
            Double l = left == null ? null : (Double) ((HashMap) left.value).get(key);
            Double r = (Double) ((HashMap) right.value).get(key);
            out.put(prefix + key, l == null || r == null ? Double.NaN : l - r);
        }
    }

    /**
     * Fits y = mean + slope·x with x evenly spaced on [-1, 1]. These x values sum to zero, so
     * slope is sxy/sxx and the intercept is the mean. Example: {1, 3, 5} gives x = {-1, 0, 1},
     * mean 3, slope 2, output {0, 0, 0}.
     */
    private static double[] linearDetrend(double[] y) {
        // A single sample would make the x formula divide zero by zero, so short input is returned
        // as a copy.
        if (y.length < 2) return y.clone();
        double yMean = mean(y);
        double sxx = 0.0;
        double sxy = 0.0;
        for (int i = 0; i < y.length; i++) {
            double x = -1.0 + 2.0 * i / (y.length - 1);
            sxx += x * x;
            sxy += x * (y[i] - yMean);
        }
        double slope = sxx <= 1e-12 ? 0.0 : sxy / sxx;
        double[] detrended = new double[y.length];
        for (int i = 0; i < y.length; i++) {
            double x = -1.0 + 2.0 * i / (y.length - 1);
            detrended[i] = y[i] - yMean - slope * x;
        }
        return detrended;
    }

    // Welch estimate over 500-sample Hann frames with a 250-sample hop; only bins 0..90 (0-45 Hz) are kept.
    private static double[] averagePeriodogram(double[] signal) {
        if (signal.length < 500) return new double[91];
        double[] out = new double[91];
        double windowEnergy = 0.0;
        // Sum of squared Hann weights; dividing by it undoes the power the window removes.
        for (double v : HANN_WINDOW) windowEnergy += v * v;
        double[] frame = new double[500];
        int count = 0;
        // Frames start every 250 samples, and any tail that cannot fill a frame is dropped.
        // Example: 1100 samples give starts 0, 250 and 500; samples 1000–1099 go unused.
        for (int start = 0; start + 500 <= signal.length; start += 250) {
            double mean = 0.0;
            for (int i = 0; i < frame.length; i++) mean += signal[start + i];
            mean /= frame.length;
            // Each frame's own mean is subtracted before windowing, on top of the whole-signal
            // detrend.
            for (int i = 0; i < frame.length; i++) frame[i] = (signal[start + i] - mean) * HANN_WINDOW[i];
            addDft(out, frame, windowEnergy);
            count++;
        }
        // Averages the summed per-frame densities into one spectrum.
        if (count > 0) for (int i = 0; i < out.length; i++) out[i] /= count;
        return out;
    }

    /**
     * Direct DFT, 91 bins × 500 samples per frame, from the precomputed tables. Adds one-sided
     * density |X_k|² / (Σw² · 250) into out, so callers must zero out first and divide by the
     * frame count afterwards.
     */
    private static void addDft(double[] out, double[] frame, double windowEnergy) {
        // Nyquist bin of a 500-sample frame; it lies outside the computed bins.
        int nyquist = 250;
        for (int k = 0; k < out.length; k++) {
            double real = 0.0;
            double imag = 0.0;
            for (int i = 0; i < frame.length; i++) {
                real += frame[i] * COS_TABLE[k][i];
                imag += frame[i] * SIN_TABLE[k][i];
            }
            // Dividing by 250, the sample rate, turns power per bin into power per Hz.
            double density = (real * real + imag * imag) / (windowEnergy * 250.0);
            // Doubling folds in the mirrored negative-frequency half; bin 0 has no mirror and
            // stays single.
            if (k != 0 && k != nyquist) density *= 2;
            out[k] += density;
        }
    }

    // Trapezoidal integration of the spectrum over [low, high).
    public static double bandPower(MultiCallback spectrum, double low, double high) {
        // Bin i sits at i × 0.5 Hz. For alpha [8, 12), bins 16–23 (8.0–11.5 Hz) give seven
        // trapezoids of width 0.5, and the 11.5–12 Hz slice is not counted. A band holding one bin
        // sums to 0.
        double[] power = (double[]) spectrum.target;
        double sum = 0.0;
        boolean hasPrev = false;
        double prevFreq = 0.0;
        double prevPower = 0.0;
        // The bound is fixed at 91, so the target array needs at least 91 entries.
        for (int i = 0; i < 91; i++) {
            double freq = i * 250 / 500.0;
            if (!(freq >= low && freq < high)) continue;
            if (hasPrev) sum += (freq - prevFreq) * 0.5 * (prevPower + power[i]);
            hasPrev = true;
            prevFreq = freq;
            prevPower = power[i];
        }
        return sum;
    }

    public static double mean(double[] values) {
        double sum = 0.0;
        for (double value : values) sum += value;
        // Empty input returns 0.0 rather than NaN.
        if (values.length == 0) return 0.0;
        return sum / values.length;
    }

    /**
     * Shannon entropy in bits over bins 2–90, so 1 and 45 Hz are both included, unlike bandPower.
     * It is divided by log2 of that bin count (89), so a flat spectrum scores 1 and a single peak
     * scores near 0.
     */
    private static double spectralEntropy(double[] spectrum) {
        double total = 0.0;
        int bins = 0;
        for (int i = 0; i < spectrum.length; i++) {
            double freq = i * 250 / 500.0;
            if (freq < 1.0 || freq > 45.0) continue;
            total += spectrum[i];
            bins++;
        }
        // An all-zero spectrum, as from a short window, scores 0.
        if (total <= 1e-12 || bins <= 1) return 0.0;
        double entropy = 0.0;
        for (int i = 0; i < spectrum.length; i++) {
            double freq = i * 250 / 500.0;
            if (freq < 1.0 || freq > 45.0) continue;
            double p = spectrum[i] / total;
            // The 1e-12 keeps the log finite for empty bins; their p = 0 term still adds nothing.
            entropy -= Math.log(p + 1e-12) / Math.log(2.0) * p;
        }
        return entropy / (Math.log(bins) / Math.log(2.0));
    }

    // Least-squares line through log10(power) against log10(frequency) between 2 and 40 Hz.
    private static double[] fitAperiodic(double[] spectrum) {
        // Uses bins 4–80, up to 77 points. Bins with power at or below 1e-12 are skipped because
        // their log is unusable, and fewer than eight usable points return {0, 0}.
        int count = 0;
        double sumX = 0.0;
        double sumY = 0.0;
        double sumXX = 0.0;
        double sumXY = 0.0;
        for (int i = 0; i < spectrum.length; i++) {
            double freq = i * 250 / 500.0;
            if (freq < 2.0 || freq > 40.0 || !(spectrum[i] > 1e-12)) continue;
            double x = Math.log10(freq);
            double y = Math.log10(spectrum[i]);
            count++;
            sumX += x;
            sumY += y;
            sumXX += x * x;
            sumXY += x * y;
        }
        double den = count * sumXX - sumX * sumX;
        if (count < 8 || Math.abs(den) <= 1e-12) return new double[]{0.0, 0.0};
        double slope = (count * sumXY - sumX * sumY) / den;
        double offset = (sumY - slope * sumX) / count;
        return new double[]{slope, offset};
    }

    /**
     * Raw values are centred on their median. Shifting leaves variance unchanged, so raw_std
     * equals the population standard deviation of raw itself.
     */
    private static void addRawStats(HashMap<String, Double> out, double[] raw, double[] clean, double flatlineFraction) {
        double median = percentile(raw, 0.5);
        double[] centered = raw.clone();
        for (int i = 0; i < centered.length; i++) centered[i] -= median;
        // 95th percentile of absolute distance from the median; a value above 500 sets
        // amplitude_artifact_flag.
        double rawP95 = percentile(absolute(centered), 0.95);
        double rawMin = Double.POSITIVE_INFINITY;
        double rawMax = Double.NEGATIVE_INFINITY;
        for (double value : raw) {
            rawMin = Math.min(rawMin, value);
            rawMax = Math.max(rawMax, value);
        }
        // Infinities remain only when raw is empty; they are replaced with 0.
        if (Double.isInfinite(rawMin)) rawMin = 0.0;
        if (Double.isInfinite(rawMax)) rawMax = 0.0;
        double peakToPeak = rawMax - rawMin;
        double meanCentered = mean(centered);
        double varCentered = 0.0;
        for (double value : centered) {
            double dev = value - meanCentered;
            varCentered += dev * dev;
        }
        // Population standard deviation, dividing by n rather than n−1; clean_std below does the
        // same.
        double rawStd = Math.sqrt(centered.length == 0 ? 0.0 : varCentered / centered.length);
        double cleanMean = mean(clean);
        double cleanVariance = 0.0;
        for (double value : clean) {
            double dev = value - cleanMean;
            cleanVariance += dev * dev;
        }
        double cleanStd = Math.sqrt(clean.length == 0 ? 0.0 : cleanVariance / clean.length);
        out.put("sample_count", (double) raw.length);
        out.put("raw_mean", mean(raw));
        out.put("raw_std", rawStd);
        out.put("raw_abs_p95", rawP95);
        out.put("raw_peak_to_peak", peakToPeak);
        out.put("raw_kurtosis", rawKurtosis(centered, rawStd));
        out.put("clean_std", cleanStd);
        out.put("clean_abs_p95", percentile(absolute(clean), 0.95));
        out.put("zero_crossing_rate", zeroCrossingRate(clean));
        out.put("flatline_fraction", flatlineFraction);
        // More than 5% of adjacent steps unchanged marks the window as flatlined.
        out.put("flatline_flag", flatlineFraction > 0.05 ? 1.0 : 0.0);
        out.put("amplitude_artifact_flag", rawP95 > 500.0 || peakToPeak > 3000.0 ? 1.0 : 0.0);
    }

    // Linear interpolation between the two nearest ranks of the sorted values.
    private static double percentile(double[] values, double q) {
        if (values.length == 0) return 0.0;
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        // Example: five values with q = 0.95 give pos 3.8, so the result is 0.8·sorted[4] +
        // 0.2·sorted[3]. A whole-number pos makes lo equal hi.
        double pos = (sorted.length - 1) * q;
        int lo = (int) Math.floor(pos);
        int hi = (int) Math.ceil(pos);
        double frac = pos - lo;
        return sorted[hi] * frac + (1.0 - frac) * sorted[lo];
    }

    private static double[] absolute(double[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) result[i] = Math.abs(values[i]);
        return result;
    }

    private static double estimateFlatlineFraction(double[] values) {
        int flat = 0;
        for (int i = 1; i < values.length; i++) {
            if (Math.abs(values[i] - values[i - 1]) < 1e-06) flat++;
        }
        // Fraction of adjacent pairs differing by under 1e-6; fewer than two samples count as
        // fully flat (1.0).
        return values.length < 2 ? 1.0 : (double) flat / (values.length - 1);
    }

    // Bias-corrected excess kurtosis, taking the values as already centred.
    private static double rawKurtosis(double[] values, double std) {
        int count = values.length;
        // Three or fewer values would zero the (n−3) factor, and a near-zero std would blow up
        // m2's inverse, so both return 0.
        if (count <= 3 || std <= 1e-09) return 0.0;
        double sumSq = 0.0;
        double sumQuad = 0.0;
        for (double value : values) {
            double sq = value * value;
            sumSq += sq;
            sumQuad += sq * sq;
        }
        double n = count;
        // m2 is the mean square about zero, so for median-centred input it is measured about the
        // median.
        double m2 = sumSq / n;
        return ((n + 1.0) * (sumQuad / n / (m2 * m2) - 3.0) + 6.0) * ((n - 1.0) / ((n - 3.0) * (n - 2.0)));
    }

    private static double zeroCrossingRate(double[] values) {
        int crossings = 0;
        for (int i = 1; i < values.length; i++) {
            // A value of 0.0 counts as non-negative; the rate is crossings divided by the n−1
            // steps.
            if ((values[i - 1] < 0.0) != (values[i] < 0.0)) crossings++;
        }
        return values.length < 2 ? 0.0 : (double) crossings / (values.length - 1);
    }

    /**
     * For each band, writes its power, its natural log and its share of the 1–45 Hz total. Every
     * denominator gets +1e-12, so empty bands give large finite ratios instead of dividing by
     * zero.
     */
    private static void addBandFeatures(HashMap<String, Double> out, double[] bandPowers, double totalPower) {
        for (int i = 0; i < BAND_NAMES.length; i++) {
            String name = BAND_NAMES[i];
            double value = bandPowers[i];
            out.put(name + "_power", value);
            out.put(name + "_log_power", Math.log(value + 1e-12));
            out.put(name + "_rel_power", value / (totalPower + 1e-12));
        }
        // Fixed indices into BAND_NAMES: 1 theta, 2 alpha, 6 low_beta, 7 high_beta, 8 gamma; beta
        // is 12–30 Hz as low plus high.
        double theta = bandPowers[1];
        double alpha = bandPowers[2];
        double low_beta = bandPowers[6];
        double high_beta = bandPowers[7];
        double gamma = bandPowers[8];
        double beta = low_beta + high_beta;
        out.put("theta_alpha_ratio", theta / (alpha + 1e-12));
        out.put("alpha_theta_ratio", alpha / (theta + 1e-12));
        out.put("theta_beta_ratio", theta / (beta + 1e-12));
        out.put("alpha_beta_ratio", alpha / (beta + 1e-12));
        out.put("alpha_high_beta_ratio", alpha / (high_beta + 1e-12));
        out.put("calm_ratio", (theta + alpha) / (high_beta + gamma + 1e-12));
        out.put("engagement_ratio", beta / (theta + alpha + 1e-12));
        out.put("emg_proxy_ratio", (high_beta + gamma) / (totalPower + 1e-12));
        out.put("slow_wave_ratio", bandPowers[0] / (totalPower + 1e-12));
    }

    // DFT basis rows for bins 0..90 of a 500-sample frame.
    public static double[][] trigTable(boolean sine) {
        double[][] table = new double[91][500];
        for (int k = 0; k < table.length; k++) {
            for (int n = 0; n < 500; n++) {
                // The negative angle gives the forward-transform sign. Sine rows hold −sin, which
                // flips only imag's sign and leaves power unchanged.
                double angle = -2.0 * Math.PI * k * n / 500.0;
                table[k][n] = sine ? Math.sin(angle) : Math.cos(angle);
            }
        }
        return table;
    }

}
