/*
 * Holds one band's absolute power in µV², its ratio to a total, and that ratio as an integer
 * scaled by 10000.
 */
package com.prisaro.eegsdk.analysis;

public final class EegBandValue {

    public final double absolutePowerUvSquared;
    public final double relativePower;
    public final int scaledRelativePower;

    public EegBandValue(double absolutePowerUvSquared, double relativePower) {
        this.absolutePowerUvSquared = absolutePowerUvSquared;
        this.relativePower = relativePower;
        // Relative power scaled to 0..10000
        if (Double.isNaN(relativePower)
                || Double.isInfinite(relativePower)
                || relativePower <= 0d) {
            // Non-finite or non-positive ratios give 0 and ratios of 1 or more saturate at 10000,
            // so out-of-range input never leaves the range.
            this.scaledRelativePower = 0;
        } else if (relativePower >= 1d) {
            this.scaledRelativePower = 10000;
        } else {
            // Rounds to the nearest integer, e.g. 0.25 becomes 2500.
            this.scaledRelativePower = (int) Math.round(relativePower * 10000d);
        }
    }

    public double getAbsolutePowerUvSquared() { return absolutePowerUvSquared; }
    public double getRelativePower() { return relativePower; }
    public int getScaledRelativePower() { return scaledRelativePower; }
}
