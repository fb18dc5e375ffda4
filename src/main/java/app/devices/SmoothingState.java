package app.devices;

/**
 * Holds one exponential smoother's value and whether it is seeded.
 */
public final class SmoothingState {
    public boolean initialized;
    public double smoothed;
}
