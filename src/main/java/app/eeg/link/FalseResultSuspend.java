package app.eeg.link;

/**
 * Pairs the chunk with FALSE. It differs from TrueResultSuspend only in that flag.
 */
public final class FalseResultSuspend extends H1.i implements M1.p_2 {

    public Object input;

    public FalseResultSuspend(F1.d completion) {
        super(completion);
    }

    @Override
    public final Object g(Object item, Object continuation) {
        UploadChunk value = (UploadChunk) item;
        return ((FalseResultSuspend) j((F1.d) continuation, value)).k(D1.h.a);
    }

    @Override
    public final F1.d j(F1.d completion, Object item) {
        FalseResultSuspend copy = new FalseResultSuspend(completion);
        copy.input = item;
        return copy;
    }

    @Override
    public final Object k(Object result) {
        UploadChunk value = (UploadChunk) this.input;

        a.a_2.u0(result);
        Boolean evicted = Boolean.FALSE;
        return new D1.c_2(value, evicted);
    }
}
