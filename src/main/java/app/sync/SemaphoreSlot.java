package app.sync;

/**
 * Adds no members. Everything comes from DirectionModel, with the argument passed straight
 * through.
 */
public final class SemaphoreSlot extends DirectionModel implements GattOperation {
    public SemaphoreSlot(int i) {
        super(i);
    }
}
