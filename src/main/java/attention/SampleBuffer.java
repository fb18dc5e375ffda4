package attention;

/**
 * Ring buffer of the latest EEG samples. Kind 0 keeps 20 s at 250 Hz for attention (the longest
 * feature scale), any other kind keeps the 5 s meditation window.
 */
public final class SampleBuffer {
    public final float[] values;
    public int writeIndex;
    public int count;

    public SampleBuffer(int kind) {
        values = new float[kind == 0 ? 5000 : 1250];
    }

    public final synchronized void add(double[] samples) {
        for (double sample : samples) {
            write((float) sample);
        }
    }

    public final synchronized void append(float[] samples) {
        for (float sample : samples) {
            write(sample);
        }
    }

    private void write(float sample) {
        values[writeIndex] = sample;
        writeIndex = (writeIndex + 1) % values.length;
        count = Math.min(count + 1, values.length);
    }

    /**
     * The buffered samples, oldest first.
     */
    public final synchronized float[] snapshot() {
        float[] window = new float[count];
        int start = (writeIndex - count + values.length) % values.length;
        for (int i = 0; i < count; i++) {
            window[i] = values[(start + i) % values.length];
        }
        return window;
    }
}
