package errors;

import android.os.Handler;

import app.eeg.device.ErrorCallbackRunnable;
import com.prisaro.eegsdk.ZytwEegClient;

/**
 * Reports an error to the client's callback. Callers run on GATT and worker threads too, so the
 * callback is always posted to the handler passed in.
 */
public final class ErrorReporter {
    public static void report(ZytwEegClient client, int code, String message, Throwable cause,
                              Handler handler) {
        handler.post(new ErrorCallbackRunnable(client, code, message, cause));
    }
}
