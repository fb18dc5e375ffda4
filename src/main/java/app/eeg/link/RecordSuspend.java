package app.eeg.link;

/**
 * Forwards one UploadProgress to the owner's tracker, the same call FetchTask makes directly.
 */
public final class RecordSuspend extends H1.i implements M1.p_2 {

    public final E.j_2 owner;

    public Object input;

    public RecordSuspend(E.j_2 job, F1.d completion) {
        super(completion);
        this.owner = job;
    }

    @Override
    public final Object g(Object item, Object continuation) {
        UploadProgress arg = (UploadProgress) item;
        RecordSuspend copy = (RecordSuspend) j((F1.d) continuation, arg);
        D1.h unit = D1.h.a;
        copy.k(unit);
        // Always completes synchronously and returns unit.
        return unit;
    }

    @Override
    public final F1.d j(F1.d completion, Object item) {
        RecordSuspend copy = new RecordSuspend(this.owner, completion);
        copy.input = item;
        return copy;
    }

    @Override
    public final Object k(Object result) {
        UploadProgress progress = (UploadProgress) this.input;

        a.a_2.u0(result);
        int bytes = progress.offset;
        int total = progress.size;
        long nanos = progress.timestamp;
        A1.a_2 callback = (A1.a_2) this.owner.b;
        // Throws NullPointerException if owner.b is null, before the tracker is touched.
        callback.getClass();
        // Tracker errors are swallowed so progress reporting cannot fail the upload.
        try {
            o1.d tracker = (o1.d) callback.g;
            tracker.b.a(bytes, total, nanos);
        } catch (Exception ignored) {
        }
        return D1.h.a;
    }
}
