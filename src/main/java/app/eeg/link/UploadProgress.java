/*
 * An immutable value object holding an upload offset, a total size and a timestamp. Equality
 * compares all three fields, and toString lists them by name.
 */
package app.eeg.link;

public final class UploadProgress {

    public final int offset;

    public final int size;

    public final long timestamp;

    public UploadProgress(int offset, int size, long timestamp) {
        this.offset = offset;
        this.size = size;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadProgress)) {
            return false;
        }
        UploadProgress other = (UploadProgress) obj;
        if (this.offset != other.offset) {
            return false;
        }
        if (this.size != other.size) {
            return false;
        }
        return this.timestamp == other.timestamp;
    }

    @Override
    public final int hashCode() {
        // The hash combines the fields in 31-based steps. For offset 1, size 2 and timestamp 3 it
        // gives (31·1+2)·31+3 = 1026.
        int result = Integer.hashCode(this.offset);
        result = (31 * result) + Integer.hashCode(this.size);
        return (31 * result) + Long.hashCode(this.timestamp);
    }

    @Override
    public final String toString() {
        return "UploadProgress(offset=" + this.offset + ", size=" + this.size + ", timestamp=" + this.timestamp + ")";
    }
}
