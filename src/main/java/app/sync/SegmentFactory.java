package app.sync;

import app.functions.TwoArgFunction;

import app.reflect.FunctionReferenceBase;

public final class SegmentFactory extends FunctionReferenceBase implements TwoArgFunction {
    /**
     * Arity-2 reference to SemaphoreConstants.createSegment. The descriptor string must match that
     * signature.
     */
    public static final SegmentFactory instance = new SegmentFactory(2, SemaphoreConstants.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactory(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is the segment id, the second the previous segment.
        return new SemaphoreSegment(((Number) obj).longValue(), (SemaphoreSegment) obj2, 0);
    }
}
