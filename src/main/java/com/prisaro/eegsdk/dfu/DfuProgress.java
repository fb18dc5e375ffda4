/*
 * Immutable snapshot of upload progress, with negative counts clamped to 0 and a whole-number
 * percent.
 */
package com.prisaro.eegsdk.dfu;

public final class DfuProgress {
    public final int bytesSent;
    public final int totalBytes;
    public final int percent;
    public final long timestampMs;

    public DfuProgress(int bytesSent, int totalBytes, long timestampMs) {
        this.bytesSent = Math.max(0, bytesSent);
        this.totalBytes = Math.max(0, totalBytes);
        this.timestampMs = timestampMs;
        if (totalBytes <= 0) {
            this.percent = 0;
        } else {
            // Long arithmetic avoids int overflow for large byte counts. Integer division floors
            // the result, e.g. 1023 of 2048 gives 49, and counts beyond the total cap at 100.
            long value = (this.bytesSent * 100L) / totalBytes;
            this.percent = (int) Math.max(0L, Math.min(100L, value));
        }
    }

    public int getBytesSent() { return bytesSent; }
    public int getTotalBytes() { return totalBytes; }
    public int getPercent() { return percent; }
    public long getTimestampMs() { return timestampMs; }
}
