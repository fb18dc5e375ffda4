package app.eeg.link;

/**
 * Result holding the error that ended an operation.
 */
public final class Failure extends GattOperationQueue {

    public final Throwable throwable;

    public Failure(Exception exception) {
        super();
        // Checked under the name "throwable" before storing. hashCode dereferences it directly, so
        // it must be non-null.
        N1.g_2.e(exception, "throwable");
        this.throwable = exception;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Failure)) {
            return false;
        }
        Failure other = (Failure) obj;
        return N1.g_2.a(this.throwable, other.throwable);
    }

    @Override
    public final int hashCode() {
        return this.throwable.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(throwable=" + this.throwable + ")";
    }
}
