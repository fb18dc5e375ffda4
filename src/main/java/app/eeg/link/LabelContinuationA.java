package app.eeg.link;

public final class LabelContinuationA extends H1.c_2 {

    public int label;
    public Object result;
    public final Uploader owner;

    public LabelContinuationA(Uploader owner, H1.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption for Uploader.a.
        this.label |= Integer.MIN_VALUE;
        return Uploader.a(this.owner, this);
    }
}
