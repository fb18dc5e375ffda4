package app.coroutine;

import app.context.ExecutionContext;
import app.continuation.StackFrame;
import app.eeg.link.LabelContinuationA;
import app.job.BaseCoroutine;
import app.job.CompletedWithError;
import app.support.ContinuationSupport;

/**
 * Coroutine that forwards its final result to delegate and reports delegate as its caller frame
 * for stack walking.
 */
public class DelegatingContinuation extends BaseCoroutine implements StackFrame {
    public final LabelContinuationA delegate;

    public DelegatingContinuation(ExecutionContext context, LabelContinuationA labelContinuationA) {
        super(context, true);
        this.delegate = labelContinuationA;
    }

    @Override
    public final StackFrame callerFrame() {
        LabelContinuationA frame = delegate;
        if (frame != null) {
            return frame;
        }
        return null;
    }

    @Override
    public final void afterCompletion(Object obj) {
        // Goes through the intercepted delegate, so the resume is dispatched and can be cancelled;
        // a CompletedWithError is unwrapped into a failure result first.
        DispatchedResume.resumeCancellable(ContinuationSupport.intercepted(delegate), obj instanceof CompletedWithError ? ContinuationSupport.createFailure(((CompletedWithError) obj).cause) : obj);
    }

    @Override
    public final void afterResume(Object obj) {
        if (obj instanceof CompletedWithError) {
            obj = ContinuationSupport.createFailure(((CompletedWithError) obj).cause);
        }
        // Resumes the delegate directly on the current thread, with no re-dispatch.
        delegate.resumeWith(obj);
    }
}
