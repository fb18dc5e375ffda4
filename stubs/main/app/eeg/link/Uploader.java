// Stands for mcumgr's io.runtime.mcumgr.transfer.Uploader as the app's continuation copies call it:
// its logger, uploadCatchMtu and writeInternal. The served 2.0.0 keeps both methods private:
// uploadCatchMtu runs on its public upload(); writeInternal is that of a newer mcumgr, whose frame
// (LabelContinuationB) 2.0.0 cannot resume, so it throws. Nothing reaches either: no code subclasses
// this Uploader or builds LabelContinuationA/B (a library fragment that only has to compile).
package app.eeg.link;

import io.runtime.mcumgr.McuMgrScheme;
import io.runtime.mcumgr.exception.InsufficientMtuException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Uploader extends io.runtime.mcumgr.transfer.Uploader {
    public final Logger log = LoggerFactory.getLogger("Uploader");

    protected Uploader(byte[] data, int windowCapacity, int memoryAlignment, int mtu, McuMgrScheme protocol) {
        super(data, windowCapacity, memoryAlignment, mtu, protocol);
    }

    // Uploads; on an InsufficientMtuException takes the MTU it names and uploads once more.
    public static Object uploadCatchMtu(Uploader uploader, LabelContinuationA frame) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        frame.label &= Integer.MAX_VALUE;
        try {
            if (frame.label != 0) {
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
            }
            frame.label = 1;
            if (uploader.upload(frame) == suspended) {
                return suspended;
            }
        } catch (Exception e) {
            if (!(e instanceof InsufficientMtuException) || frame.label != 1) {
                throw e;
            }
            uploader.setMtu$mcumgr_core_release(((InsufficientMtuException) e).getMtu());
            frame.label = 2;
            return uploader.upload(frame) == suspended ? suspended : Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    public static Object writeInternal(Uploader uploader, UploadChunk chunk, boolean resend, Object scope, Object callback,
            LabelContinuationB frame) {
        throw new UnsupportedOperationException("writeInternal of a newer mcumgr than the served 2.0.0");
    }
}
