package app.eeg.link;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LabelContinuationB extends ContinuationImpl {

    public UploadRequest request;

    public UploadResult outcome;

    public boolean failed;

    public UploadChunk input;

    public long startTime;
    public int label;
    public final Uploader owner;
    public Object value;

    public LabelContinuationB(Uploader owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // Marks a resumption and re-enters Uploader.writeInternal with null arguments. The saved state comes
        // from these fields.
        this.label |= Integer.MIN_VALUE;
        return Uploader.writeInternal(this.owner, null, false, null, null, this);
    }
}
