package app.eeg.link;

import java.util.concurrent.CancellationException;

/**
 * tag 0 reports a job outcome, 1 forwards a result to a channel, and any other tag calls e(null)
 * on a mutex.
 */
public final class ResumeContinuation implements M1.l_2 {
    public final Object arg;
    public final int tag;

    public ResumeContinuation(Object target, int kind) {
        this.tag = kind;
        this.arg = target;
    }

    /**
     * Only the mutex is stored; continuation is not kept.
     */
    public ResumeContinuation(b2.c_2 mutex, b2.b_2 continuation) {
        this.tag = 2;
        this.arg = mutex;
    }

    @Override
    public final Object i(Object arg) {
        switch (this.tag) {
            case 0:
                E.j_2 job = (E.j_2) this.arg;
                q1.l_2 request = (q1.l_2) job.c;
                A1.a_2 callback = (A1.a_2) job.b;
                Throwable throwable = (Throwable) arg;
                // Null and cancellation both report completion. Other errors reach d, wrapped in
                // r1.c_2 if needed.
                if (throwable == null) {
                    callback.c(request);
                } else if (throwable instanceof CancellationException) {
                    callback.c(request);
                } else if (throwable instanceof r1.c_2) {
                    callback.d(request, (r1.c_2) throwable);
                } else {
                    callback.d(request, new r1.c_2(throwable));
                }
                return D1.h.a;
            case 1:
                V1.r_2 channel = (V1.f_2) this.arg;
                GattOperationQueue result = (GattOperationQueue) arg;
                N1.g_2.e(result, "result");
                channel.b(result);
                break;
            default:
                ((b2.c_2) this.arg).e(null);
                break;
        }
        return D1.h.a;
    }
}
