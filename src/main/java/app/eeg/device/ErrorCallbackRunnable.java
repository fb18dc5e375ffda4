/*
 * Carries an error code, message and cause. When run, it builds an EegError from them and passes
 * it to the owner's callback onError, on whichever thread runs it, such as the main handler's.
 */
package app.eeg.device;

import com.prisaro.eegsdk.ZytwEegClient;
import com.prisaro.eegsdk.model.EegError;

/**
 * エラーを ZytwEegCallback へ通知する Runnable。
 */
public final class ErrorCallbackRunnable implements Runnable {
    public final ZytwEegClient owner;
    public final int errorCode;
    public final String message;
    public final Throwable cause;

    public ErrorCallbackRunnable(ZytwEegClient owner, int errorCode, String message, Throwable cause) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.message = message;
        this.cause = cause;
    }

    @Override
    public final void run() {
        owner.callback.onError(new EegError(errorCode, message, cause));
    }
}
