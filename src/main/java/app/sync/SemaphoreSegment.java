package app.sync;

import app.coroutine.Segment;

import app.context.CoroutineContext;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends Segment {
    /**
     * Sized once from segmentSize, so every segment has the same slot indices, from 0 to
     * segmentSize - 1.
     */
    public final AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreConstants.segmentSize);

    public SemaphoreSegment(long j, SemaphoreSegment semaphoreSegment, int i) {
        super(j, semaphoreSegment, i);
    }

    @Override
    public final int getSize() {
        return SemaphoreConstants.segmentSize;
    }

    @Override
    public final void onSlotCancelled(int i, CoroutineContext coroutineContext) {
        // The slot is marked cancelled before cleanPrev runs, so cleanup sees it.
        this.slots.set(i, SemaphoreConstants.cancelled);
        cleanPrev();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
