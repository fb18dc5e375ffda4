/*
 * The continuation frame for Uploader.uploadCatchMtu. It stores the resume result alongside the
 * label, and resuming re-enters that method with this frame as its state.
 */
package app.eeg.link;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LabelContinuationA extends ContinuationImpl {

    public int label;
    public Object result;
    public final Uploader owner;

    public LabelContinuationA(Uploader owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption for Uploader.uploadCatchMtu.
        this.label |= Integer.MIN_VALUE;
        return Uploader.uploadCatchMtu(this.owner, this);
    }
}
