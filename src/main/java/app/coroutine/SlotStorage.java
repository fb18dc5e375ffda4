package app.coroutine;

import app.context.ExecutionContext;
import app.job.ThreadStateElement;

/**
 * Parallel arrays: items[i] pairs with handles[i]. The context is not kept.
 */
public final class SlotStorage {
    public final Object[] items;
    public final ThreadStateElement[] handles;

    public SlotStorage(int numSlots, ExecutionContext context) {
        this.items = new Object[numSlots];
        this.handles = new ThreadStateElement[numSlots];
    }
}
