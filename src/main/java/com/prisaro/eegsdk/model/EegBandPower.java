/*
 * Immutable group of five relative band-power values for delta, theta, alpha, beta and gamma.
 * EegData builds it from the same five arguments it stores itself. The values are kept exactly as
 * passed, with no range check, normalization or requirement that they add up to any total.
 */
package com.prisaro.eegsdk.model;

public final class EegBandPower {
    public final int deltaRelativePower;
    public final int thetaRelativePower;
    public final int alphaRelativePower;
    public final int betaRelativePower;
    public final int gammaRelativePower;

    public EegBandPower(int deltaRelativePower,
                        int thetaRelativePower,
                        int alphaRelativePower,
                        int betaRelativePower,
                        int gammaRelativePower) {
        this.deltaRelativePower = deltaRelativePower;
        this.thetaRelativePower = thetaRelativePower;
        this.alphaRelativePower = alphaRelativePower;
        this.betaRelativePower = betaRelativePower;
        this.gammaRelativePower = gammaRelativePower;
    }

    public int getDeltaRelativePower() {
        return deltaRelativePower;
    }

    public int getThetaRelativePower() {
        return thetaRelativePower;
    }

    public int getAlphaRelativePower() {
        return alphaRelativePower;
    }

    public int getBetaRelativePower() {
        return betaRelativePower;
    }

    public int getGammaRelativePower() {
        return gammaRelativePower;
    }

    /**
     * Fixed order: index 0 is delta, then theta, alpha, beta, with gamma at 4.
     * EegData.getRelativeBandPowers returns this array. A new array is built on each call, so a
     * caller's changes never reach this object.
     */
    public int[] toArray() {
        return new int[]{
                deltaRelativePower,
                thetaRelativePower,
                alphaRelativePower,
                betaRelativePower,
                gammaRelativePower
        };
    }

    @Override
    public String toString() {
        // Prints the five values by band name, for example EegBandPower{delta=10, theta=20,
        // alpha=30, beta=25, gamma=15}.
        return "EegBandPower{" +
                "delta=" + deltaRelativePower +
                ", theta=" + thetaRelativePower +
                ", alpha=" + alphaRelativePower +
                ", beta=" + betaRelativePower +
                ", gamma=" + gammaRelativePower +
                '}';
    }
}
