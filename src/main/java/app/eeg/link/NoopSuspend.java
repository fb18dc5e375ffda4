package app.eeg.link;

/**
 * Ignores both its input and its result.
 */
public final class NoopSuspend extends H1.i implements M1.p_2 {

    public NoopSuspend(F1.d completion) {
        super(completion);
    }

    /**
     * Runs a fresh copy at once and always returns null, not a value.
     */
    @Override
    public final Object g(Object item, Object continuation) {
        D1.h unit = (D1.h) item;
        F1.d completion = (F1.d) continuation;
        NoopSuspend copy = new NoopSuspend(completion);
        copy.k(D1.h.a);
        return null;
    }

    @Override
    public final F1.d j(F1.d completion, Object item) {
        return new NoopSuspend(completion);
    }

    @Override
    public final Object k(Object result) {

        a.a_2.u0(result);
        return null;
    }
}
