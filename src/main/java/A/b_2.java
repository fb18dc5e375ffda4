package A;

import app.analysis.filter.BiquadFilter;

/**
 * Cascade of second-order sections; b holds the sections in the order they run.
 */
public final class b_2 {
    public final BiquadFilter[] b;

    public b_2(double[][] coeffs, double[][] zi) {
        b = new BiquadFilter[coeffs.length];
        for (int i = 0; i < coeffs.length; i++) {
            b[i] = new BiquadFilter(coeffs[i], zi[i]);
        }
    }

    public final double process(double input) {
        double output = input;
        for (BiquadFilter section : b) {
            output = section.process(output);
        }
        return output;
    }
}
