package feature;

/**
 * A value with the kind it was made for: 29 a feature map (SpectralFeatures), 0 the player list's
 * link to MainActivity (DeviceAdapter); callback is the font callback EegTask kind 3 reads.
 */
public final class FeatureResult {
    public final Object value;
    public final int kind;
    public Object callback;

    public FeatureResult(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
