package app.analysis.smoothing;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Keeps the last horizonSteps levels per window key; delta is the change from the oldest of them.
 */
public final class LevelSmoother {
    public final int horizonSteps;
    public final HashMap<String, ArrayDeque<Double>> values = new HashMap<>();

    public LevelSmoother(int horizonSteps) {
        this.horizonSteps = horizonSteps;
    }

    public final double delta(double level, String windowKey) {
        ArrayDeque<Double> history = values.get(windowKey);
        if (history == null) {
            history = new ArrayDeque<>();
            values.put(windowKey, history);
        }
        // The first level has no history, so its change is 0.
        double oldest = history.isEmpty() ? level : history.peekFirst();
        history.addLast(level);
        if (history.size() > horizonSteps) {
            history.removeFirst();
        }
        return level - oldest;
    }
}
