package util;

/** Body axes in sensor coordinates: first = right, second = forward, third = up. */
public final class ImuAxisFrame {

    public final Object first;
    public final Object second;
    public final Object third;

    public ImuAxisFrame(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
