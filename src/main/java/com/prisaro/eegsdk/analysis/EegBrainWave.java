/*
 * Immutable result of one full analysis window. It holds the native band set, with absolute and
 * relative power per band, and the native total. It also holds a separately derived EegBandPower
 * for comparison with device-reported values.
 */
package com.prisaro.eegsdk.analysis;

import com.prisaro.eegsdk.model.EegBandPower;

public final class EegBrainWave {

    /**
     * Count of samples accepted since the analyzer's last reset at the moment this window ended;
     * the first result after a reset carries 1250.
     */
    public final long windowEndSampleIndex;
    /**
     * As built by EegBandPowerAnalyzer, this is the sum of delta, theta, alpha, beta and gamma
     * absolute power, and it is the denominator of each native relative power here.
     */
    public final double totalAbsolutePowerUvSquared;
    public final EegBandValue delta;
    public final EegBandValue theta;
    public final EegBandValue alpha;
    public final EegBandValue lowBeta;
    public final EegBandValue highBeta;
    /**
     * As built by EegBandPowerAnalyzer, equals lowBeta plus highBeta, so it overlaps those two
     * fields.
     */
    public final EegBandValue beta;
    public final EegBandValue gamma;
    /**
     * Uses different band edges and its own total, so its values need not match the scaled ratios
     * of the native fields above.
     */
    public final EegBandPower protocolComparableBandPower;

    public EegBrainWave(long windowEndSampleIndex,
                        double totalAbsolutePowerUvSquared,
                        EegBandValue delta,
                        EegBandValue theta,
                        EegBandValue alpha,
                        EegBandValue lowBeta,
                        EegBandValue highBeta,
                        EegBandValue beta,
                        EegBandValue gamma,
                        EegBandPower protocolComparableBandPower) {
        this.windowEndSampleIndex = windowEndSampleIndex;
        this.totalAbsolutePowerUvSquared = totalAbsolutePowerUvSquared;
        this.delta = delta;
        this.theta = theta;
        this.alpha = alpha;
        this.lowBeta = lowBeta;
        this.highBeta = highBeta;
        this.beta = beta;
        this.gamma = gamma;
        this.protocolComparableBandPower = protocolComparableBandPower;
    }

    public long getWindowEndSampleIndex() { return windowEndSampleIndex; }
    public double getTotalAbsolutePowerUvSquared() { return totalAbsolutePowerUvSquared; }
    public EegBandValue getDelta() { return delta; }
    public EegBandValue getTheta() { return theta; }
    public EegBandValue getAlpha() { return alpha; }
    public EegBandValue getLowBeta() { return lowBeta; }
    public EegBandValue getHighBeta() { return highBeta; }
    public EegBandValue getBeta() { return beta; }
    public EegBandValue getGamma() { return gamma; }
    public EegBandPower getProtocolComparableBandPower() { return protocolComparableBandPower; }
}
