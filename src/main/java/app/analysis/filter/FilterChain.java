/*
 * Builds the three filter stages used on the signal: a cascade from HIGH_PASS_SOS, a single
 * section from the notch coefficients, and a four-section cascade from BAND_PASS_SOS, each paired
 * with its initial-state table. The tables are static and shared, while each FilterChain gets its
 * own filter objects and so its own running state.
 */
package app.analysis.filter;

public final class FilterChain {
    public final BiquadCascade highPassChain;
    public final BiquadFilter notchFilter;
    public final BiquadCascade bandPassChain;
    /**
     * MeditationAnalyzer.reset() clears this together with every stage's state.
     */
    public boolean ready;

    /**
     * Each row is b0, b1, b2, a0, a1, a2; BiquadFilter divides the rest by the a0 at index 3,
     * which is 1.0 here.
     */
    public static final double[][] HIGH_PASS_SOS = {
            {
                    0.9911535951016632,
                    -1.9823071902033265,
                    0.9911535951016632,
                    1.0,
                    -1.9822289297925284,
                    0.9823854506141251
            }
    };
    /**
     * One two-value row that pairs with the SOS row at the same index.
     */
    public static final double[][] HIGH_PASS_ZI = {
            {-0.9911535951013828, 0.9911535951013878}
    };

    public static final double[] NOTCH_50HZ_COEFFS = {
            0.9794827609814495,
            -0.6053536376811252,
            0.9794827609814495,
            1.0,
            -0.6053536376811252,
            0.958965521962899
    };
    /**
     * These become initialState1 and initialState2 of the notch filter; process() never reads them.
     */
    public static final double[] NOTCH_50HZ_ZI = {
            0.02051723901855054,
            0.02051723901855047
    };

    /**
     * Four rows here against one for the high-pass chain. Every row keeps the same six-value layout
     * with a0 of 1.0.
     */
    public static final double[][] BAND_PASS_SOS = {
            {
                    0.03104487664580927,
                    0.06208975329161853,
                    0.03104487664580927,
                    1.0,
                    -0.49904672617511553,
                    0.10007711836250734
            },
            {
                    1.0,
                    2.0,
                    1.0,
                    1.0,
                    -0.6451246226883419,
                    0.4994950197661477
            },
            {
                    1.0,
                    -2.0,
                    1.0,
                    1.0,
                    -1.952695295142441,
                    0.9533563167280408
            },
            {
                    1.0,
                    -2.0,
                    1.0,
                    1.0,
                    -1.980855077759823,
                    0.9814877053513532
            }
    };
    /**
     * Row i pairs with BAND_PASS_SOS row i, so both tables hold four rows.
     */
    public static final double[][] BAND_PASS_ZI = {
            {0.17556615034618323, 0.01036784044253243},
            {0.7607025770310967, -0.27655730076958396},
            {-0.9673136040230383, 0.9673136040230408},
            {-0.0, 0.0}
    };

    /**
     * Built once per instance; reset() zeroes the state of these same objects instead of building
     * new ones.
     */
    public FilterChain() {
        highPassChain = new BiquadCascade(HIGH_PASS_SOS, HIGH_PASS_ZI);
        notchFilter = new BiquadFilter(NOTCH_50HZ_COEFFS, NOTCH_50HZ_ZI);
        bandPassChain = new BiquadCascade(BAND_PASS_SOS, BAND_PASS_ZI);
    }
}
