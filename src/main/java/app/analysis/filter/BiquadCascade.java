package app.analysis.filter;

/**
 * Cascade of second-order sections; sections holds them in the order they run.
 */
public final class BiquadCascade {
    public final BiquadFilter[] sections;

    public BiquadCascade(double[][] coeffs, double[][] zi) {
        sections = new BiquadFilter[coeffs.length];
        for (int i = 0; i < coeffs.length; i++) {
            sections[i] = new BiquadFilter(coeffs[i], zi[i]);
        }
    }

    public final double process(double input) {
        double output = input;
        for (BiquadFilter section : sections) {
            output = section.process(output);
        }
        return output;
    }
}
