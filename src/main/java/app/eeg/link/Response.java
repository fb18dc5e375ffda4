/*
 * The UploadResult variant that pairs an UploadResponse body with a non-null McuMgrErrorCode. Two
 * Responses are equal only when their bodies are equal and they hold the same code constant, and
 * the hash combines the two as 31 times the body hash plus the code hash.
 */
package app.eeg.link;

import io.runtime.mcumgr.McuMgrErrorCode;
import io.runtime.mcumgr.response.UploadResponse;

import kotlin.jvm.internal.Intrinsics;

public final class Response extends UploadResult {

    public final UploadResponse body;

    public final McuMgrErrorCode code;

    public Response(UploadResponse filter, McuMgrErrorCode code) {
        super();
        // code must not be null.
        Intrinsics.checkNotNullParameter(code, "code");
        this.body = filter;
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Response)) {
            return false;
        }
        Response other = (Response) obj;
        return this.body.equals(other.body) && this.code == other.code;
    }

    @Override
    public final int hashCode() {
        return (31 * this.body.hashCode()) + this.code.hashCode();
    }

    @Override
    public final String toString() {
        return "Response(body=" + this.body + ", code=" + this.code + ")";
    }
}
