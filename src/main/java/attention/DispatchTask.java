/*
 * Main-thread runnable that delivers a computed score to a listener callback. Kind 0 treats target
 * as an AttentionAnalyzer and calls onAttention; any other kind treats it as a MeditationAnalyzer
 * and calls onMeditation. Both branches drop the value if the analyzer's counter has moved on
 * since the score was computed, because a reset can run between posting and execution.
 */
package attention;

import app.analysis.filter.MeditationAnalyzer;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long generation;
    public final float value;

    public DispatchTask(Object target, long generation, float value, int kind) {
        this.kind = kind;
        this.target = target;
        this.generation = generation;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AttentionAnalyzer analyzer = (AttentionAnalyzer) target;
                if (analyzer.sequence.get() == generation) {
                    analyzer.listener.client.callback.onAttention(value);
                }
            } break;
            default: {
                MeditationAnalyzer analyzer = (MeditationAnalyzer) target;
                if (analyzer.resetCount.get() == generation) {
                    analyzer.listener.client.callback.onMeditation(value);
                }
            }
        }
    }
}
