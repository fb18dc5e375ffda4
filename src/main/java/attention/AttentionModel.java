/*
 * Loads a fixed-shape feed-forward network from a bundled binary asset and scores a 154-value
 * feature vector on a 0–100 scale. The constructor reads the whole asset into memory and checks an
 * 8-byte magic header. It then reads four big-endian ints and rejects any shape other than 154
 * inputs, 128 and 64 hidden units. After that it reads the float arrays in a fixed order and fails
 * on leftover bytes. predict standardizes the features, passes them through two sigmoidLayer calls
 * and a final dot product, and maps the result through a logistic to a percentage.
 */
package attention;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class AttentionModel {
    public static final byte[] MAGIC = {'Z', 'Y', 'T', 'W', 'A', 'T', 'T', '1'};
    public final float[] inputMean;
    public final float[] inputStd;
    public final float[] weights1;
    public final float[] bias1;
    public final float[] weights2;
    public final float[] bias2;
    public final int hiddenSize;
    public final int featureCount;
    public final float[] weights3;
    public final int outputSize;
    public final float bias3;

    public AttentionModel(Context context) throws IOException {
        byte[] bytes;
        // The path is relative to the app's assets; opening fails with an IOException if the asset
        // is absent.
        try (InputStream input = context.getApplicationContext().getAssets().open("eeg_attention/attention_model.bin")) {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8 * 1024];
                for (int count; (count = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, count);
                }
                bytes = output.toByteArray();
            }
        }
        if (bytes == null) {
            throw new IOException("attention model is missing");
        }
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            byte[] magic = new byte[8];
            input.readFully(magic);
            if (!Arrays.equals(MAGIC, magic)) {
                throw new IOException("invalid attention model magic");
            }
            // DataInputStream reads big-endian values, so the asset must be written in that byte
            // order.
            int version = input.readInt();
            featureCount = input.readInt();
            hiddenSize = input.readInt();
            outputSize = input.readInt();
            // Only this exact shape is accepted, so the array lengths below are fixed: weights1
            // has 154×128 = 19712 floats and weights2 has 128×64 = 8192.
            if (version != 1
                    || featureCount != 154
                    || hiddenSize != 128
                    || outputSize != 64) {
                throw new IOException("unsupported attention model contract");
            }
            // The order of these reads is the file layout; it totals 28469 floats, so a valid
            // asset is 8 + 16 + 113876 = 113900 bytes.
            inputMean = readFloats(input, featureCount);
            inputStd = readFloats(input, featureCount);
            weights1 = readFloats(input, featureCount * hiddenSize);
            bias1 = readFloats(input, hiddenSize);
            weights2 = readFloats(input, hiddenSize * outputSize);
            bias2 = readFloats(input, outputSize);
            weights3 = readFloats(input, outputSize);
            bias3 = input.readFloat();
            // For a ByteArrayInputStream, available() is exactly the count of unread bytes, so any
            // extra data is rejected.
            if (input.available() != 0) {
                throw new IOException("attention model contains trailing bytes");
            }
        }
    }

    /**
     * Throws EOFException if the stream ends before count floats have been read.
     */
    public static float[] readFloats(DataInputStream input, int count) throws IOException {
        float[] values = new float[count];
        for (int i = 0; i < values.length; ++i) {
            values[i] = input.readFloat();
        }
        return values;
    }

    /**
     * Dense layer whose weights are row-major, one row of inputSize entries per output; despite
     * the name, the activation is sum × sigmoid(sum) (SiLU), e.g. sum 0 gives 0 and sum 2 gives
     * about 1.76.
     */
    public static float[] sigmoidLayer(
            float[] input, float[] weights, float[] biases, int outputSize, int inputSize) {
        float[] output = new float[outputSize];
        for (int outIndex = 0; outIndex < outputSize; ++outIndex) {
            float sum = biases[outIndex];
            int row = outIndex * inputSize;
            for (int inIndex = 0; inIndex < inputSize; ++inIndex) {
                sum += weights[row + inIndex] * input[inIndex];
            }
            double sigmoid;
            // Each branch calls exp only with a non-positive argument, so large magnitudes cannot
            // overflow to infinity.
            if (sum >= 0.0) {
                sigmoid = 1.0 / (1.0 + Math.exp(-sum));
            } else {
                double exponent = Math.exp(sum);
                sigmoid = exponent / (1.0 + exponent);
            }
            output[outIndex] = (float) ((double) sum * sigmoid);
        }
        return output;
    }

    public final float predict(float[] features) {
        if (features.length != featureCount) {
            throw new IllegalArgumentException("attention model expects " + featureCount + " features");
        }
        float[] scaled = new float[featureCount];
        for (int i = 0; i < scaled.length; ++i) {
            // The floor on the standard deviation prevents division by zero for a feature with no
            // spread.
            float scale = Math.max(inputStd[i], 1e-6f);
            scaled[i] = (features[i] - inputMean[i]) / scale;
        }
        float[] hidden1 = sigmoidLayer(scaled, weights1, bias1, hiddenSize, featureCount);
        float[] hidden2 = sigmoidLayer(hidden1, weights2, bias2, outputSize, hiddenSize);
        float output = bias3;
        for (int i = 0; i < hidden2.length; ++i) {
            output += weights3[i] * hidden2[i];
        }
        double sigmoid;
        // This is the same overflow-safe logistic as in sigmoidLayer, applied to the single
        // output.
        if (output >= 0.0f) {
            sigmoid = 1.0 / (1.0 + Math.exp(-output));
        } else {
            double exponent = Math.exp(output);
            sigmoid = exponent / (1.0 + exponent);
        }
        // The sigmoid already lies in [0, 1], so the result lies in [0, 100]; an output of 0 gives
        // 50.
        return Math.max(0.0f, Math.min(100.0f, (float) (100.0 * sigmoid)));
    }
}
