package app.eeg.link;

/**
 * Pairs the chunk with TRUE. It differs from FalseResultSuspend only in that flag.
 */
public final class TrueResultSuspend extends H1.i implements M1.p_2 {

    public Object input;

    public TrueResultSuspend(F1.d completion) {
        super(completion);
    }

    @Override
    public final Object g(Object item, Object continuation) {
        UploadChunk value = (UploadChunk) item;
        return ((TrueResultSuspend) j((F1.d) continuation, value)).k(D1.h.a);
    }

    @Override
    public final F1.d j(F1.d completion, Object item) {
        TrueResultSuspend copy = new TrueResultSuspend(completion);
        copy.input = item;
        return copy;
    }

    @Override
    public final Object k(Object result) {
        UploadChunk value = (UploadChunk) this.input;

        a.a_2.u0(result);
        Boolean evicted = Boolean.TRUE;
        return new D1.c_2(value, evicted);
    }
}
