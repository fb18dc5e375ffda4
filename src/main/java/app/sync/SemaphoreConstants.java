package app.sync;

import app.coroutine.EmojiSequenceRule;
import app.coroutine.SystemProps;

public abstract class SemaphoreConstants {
    public static final EmojiSequenceRule broken;
    public static final EmojiSequenceRule cancelled;
    public static final int maxSpinCycles;
    public static final EmojiSequenceRule permit;
    public static final int segmentSize;
    public static final EmojiSequenceRule taken;

    static {
        // Marker values written into segment slots; cancelled is set by onSlotCancelled.
        EmojiSequenceRule emojiSequenceRule = new EmojiSequenceRule("PERMIT", 0);
        permit = emojiSequenceRule;
        taken = new EmojiSequenceRule("TAKEN", 0);
        broken = new EmojiSequenceRule("BROKEN", 0);
        cancelled = new EmojiSequenceRule("CANCELLED", 0);
        // Defaults are 100 and 16 when the properties are unset. segmentSize fixes the slot count
        // of every SemaphoreSegment.
        maxSpinCycles = SystemProps.readInt("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
        segmentSize = SystemProps.readInt("kotlinx.coroutines.semaphore.segmentSize", 16, 12);
    }
}
