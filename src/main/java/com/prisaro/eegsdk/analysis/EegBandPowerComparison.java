/*
 * Pairs the device-reported relative band powers with the locally computed protocol-comparable
 * ones for delta, theta, alpha, beta and gamma. compare reads the comparable EegBandPower from an
 * EegBrainWave and builds one Entry per band. Each Entry stores both integers and derives their
 * difference and percentage difference.
 */
package com.prisaro.eegsdk.analysis;

import com.prisaro.eegsdk.model.EegBandPower;

public final class EegBandPowerComparison {
    public final Entry delta;
    public final Entry theta;
    public final Entry alpha;
    public final Entry beta;
    public final Entry gamma;

    public EegBandPowerComparison(Entry delta,
                                  Entry theta,
                                  Entry alpha,
                                  Entry beta,
                                  Entry gamma) {
        this.delta = delta;
        this.theta = theta;
        this.alpha = alpha;
        this.beta = beta;
        this.gamma = gamma;
    }

    /**
     * Throws IllegalArgumentException when either input is null. The local values are
     * EegBandValue's 0..10000 scaled ratios, so differences are expressed in those units.
     */
    public static EegBandPowerComparison compare(EegBandPower deviceBandPower,
                                                 EegBrainWave localBrainWave) {
        if (deviceBandPower == null || localBrainWave == null) {
            throw new IllegalArgumentException("Band power comparison inputs must not be null");
        }
        EegBandPower localPower = localBrainWave.getProtocolComparableBandPower();
        return new EegBandPowerComparison(
                new Entry(deviceBandPower.getDeltaRelativePower(),
                        localPower.getDeltaRelativePower()),
                new Entry(deviceBandPower.getThetaRelativePower(),
                        localPower.getThetaRelativePower()),
                new Entry(deviceBandPower.getAlphaRelativePower(),
                        localPower.getAlphaRelativePower()),
                new Entry(deviceBandPower.getBetaRelativePower(),
                        localPower.getBetaRelativePower()),
                new Entry(deviceBandPower.getGammaRelativePower(),
                        localPower.getGammaRelativePower()));
    }

    public Entry getDelta() { return delta; }
    public Entry getTheta() { return theta; }
    public Entry getAlpha() { return alpha; }
    public Entry getBeta() { return beta; }
    public Entry getGamma() { return gamma; }

    /**
     * Immutable pair whose derived fields are fixed at construction.
     */
    public static final class Entry {
        public final int deviceValue;
        public final int localValue;
        public final int difference;
        public final double differencePercent;

        public Entry(int deviceValue, int localValue) {
            this.deviceValue = deviceValue;
            this.localValue = localValue;
            // Positive when the local value is larger.
            difference = localValue - deviceValue;
            // The percent is relative to the device value and is NaN when that value is 0, which
            // avoids dividing by zero. The 100d factor forces floating-point division. Example:
            // device 2500 and local 2750 give a difference of 250 and 10.0 percent.
            differencePercent = deviceValue == 0
                    ? Double.NaN
                    : difference * 100d / deviceValue;
        }

        public int getDeviceValue() { return deviceValue; }
        public int getLocalValue() { return localValue; }
        public int getDifference() { return difference; }
        public double getDifferencePercent() { return differencePercent; }
    }
}
