package app.eeg.link;

import app.analysis.filter.MeditationModel;
import j1.ResponseCallback;

/**
 * kind 0 reports failure to an Uploader. kind 1 fails every pending callback of a MeditationModel.
 */
public final class UploadCompletion extends F1.a_2 implements T1.s_2 {
    public final int kind;
    public final Object source;

    public UploadCompletion(Uploader source) {
        super(T1.r_2.a);
        kind = 0;
        this.source = source;
    }

    public UploadCompletion(MeditationModel source) {
        super(T1.r_2.a);
        kind = 1;
        this.source = source;
    }

    @Override
    public void o(Throwable throwable) {
        switch (kind) {
            case 0:
                ((Uploader) source).f.d("Upload failed: " + throwable.getMessage());
                return;
            default:
                // Null entries are skipped. For each entry the job gets n(null) before its
                // callback gets the error.
                for (D1.c_2 item : (D1.c_2[]) ((MeditationModel) source).smoother) {
                    if (item != null) {
                        T1.Q_2 job = (T1.Q_2) item.b;
                        if (job != null) {
                            job.n(null);
                        }
                    }
                    if (item != null) {
                        ResponseCallback callback = (ResponseCallback) item.a;
                        if (callback != null) {
                            callback.a(throwable);
                        }
                    }
                }
        }
    }
}
