/*
 * Runs one second-order IIR section, one sample per process() call, with coefficients divided by
 * coeffs[3] and two delay terms kept in state1 and state2, which start at zero.
 */
package app.analysis.filter;

public final class BiquadFilter {
    public final double b0;
    public final double b1;
    public final double b2;
    public final double a1;
    public final double a2;
    public final double initialState1;
    public final double initialState2;
    public double state1;
    public double state2;

    public BiquadFilter(double[] coeffs, double[] initialState) {
        double denom = coeffs[3];
        b0 = coeffs[0] / denom;
        b1 = coeffs[1] / denom;
        b2 = coeffs[2] / denom;
        a1 = coeffs[4] / denom;
        a2 = coeffs[5] / denom;
        initialState1 = initialState[0];
        initialState2 = initialState[1];
    }

    /**
     * Transposed direct form II: output uses the old state1, then both delays are updated from
     * this input and output.
     */
    public final double process(double input) {
        double output = b0 * input + state1;
        state1 = b1 * input - a1 * output + state2;
        state2 = b2 * input - a2 * output;
        return output;
    }
}
