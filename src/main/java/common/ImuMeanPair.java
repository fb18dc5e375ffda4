package common;

/** Two values held together: the packet means of acceleration (g) and gyroscope (dps). */
public final class ImuMeanPair {

    public final Object first;
    public final Object second;

    public ImuMeanPair(int kind, Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
