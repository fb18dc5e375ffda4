/*
 * The UploadResult variant that carries a non-null exception. equals, hashCode and toString all
 * follow the held throwable, so two Failures wrapping equal throwables compare equal.
 */
package app.eeg.link;

import kotlin.jvm.internal.Intrinsics;

public final class Failure extends UploadResult {

    public final Throwable throwable;

    public Failure(Exception exception) {
        super();
        // A null argument fails here, naming the parameter "throwable".
        Intrinsics.checkNotNullParameter(exception, "throwable");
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
        return Intrinsics.areEqual(this.throwable, other.throwable);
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
