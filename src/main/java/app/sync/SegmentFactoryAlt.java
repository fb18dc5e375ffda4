package app.sync;

import app.functions.TwoArgFunction;

import app.reflect.FunctionReferenceBase;

public final class SegmentFactoryAlt extends FunctionReferenceBase implements TwoArgFunction {
    /**
     * Same target and arity as SegmentFactory, held as a separate instance.
     */
    public static final SegmentFactoryAlt instance = new SegmentFactoryAlt(2, SemaphoreConstants.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactoryAlt(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is the segment id as a Number, the second the previous segment.
        return new SemaphoreSegment(((Number) obj).longValue(), (SemaphoreSegment) obj2, 0);
    }
}
