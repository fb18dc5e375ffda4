package app.sync;

import app.eeg.link.ResumeContinuation;

import app.coroutine.EmojiSequenceRule;
import app.coroutine.Segment;

import app.functions.OnCancel;

import app.continuation.ResumableHandle;
import app.continuation.CoroutineCallback;
import app.continuation.Continuation;
import app.continuation.CancelHandler;

import app.core.Unit;

import app.context.CoroutineContext;

/**
 * Wraps a waiter's continuation for a Mutex. It forwards calls to the delegate and clears the
 * mutex owner when a resume goes through.
 */
public final class DelegatingContinuation implements ResumableHandle, CoroutineCallback {
    public final Continuation delegate;
    public final Mutex semaphore;

    public DelegatingContinuation(Mutex mutex, Continuation continuation) {
        this.semaphore = mutex;
        this.delegate = continuation;
    }

    @Override
    public final void cleanup(Segment segment, int i) {
        this.delegate.cleanup(segment, i);
    }

    @Override
    public final EmojiSequenceRule tryResume(Object obj, OnCancel onCancel) {
        Unit unit = (Unit) obj;
        Mutex mutex = this.semaphore;
        EmojiSequenceRule tryResume = this.delegate.tryResume(unit, new CancelHandler(mutex, this));
        // A non-null token means the delegate accepted the resume, so the owner field is reset.
        if (tryResume != null) {
            Mutex.ownerUpdater.set(mutex, null);
        }
        return tryResume;
    }

    @Override
    public final CoroutineContext context() {
        return this.delegate.context;
    }

    @Override
    public final void completeResume(Object obj) {
        this.delegate.completeResume(obj);
    }

    @Override
    public final void resumeCancelled(Object obj, OnCancel onCancel) {
        // The owner is cleared before the cancelling resume is passed to the delegate.
        Mutex.ownerUpdater.set(this.semaphore, null);
        Continuation continuation = this.delegate;
        continuation.cancelResume(Unit.INSTANCE, continuation.index, new CancelHandler(new ResumeContinuation(this.semaphore, this), 0));
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }
}
