/*
 * Wraps one of four jobs in a single Runnable, chosen by the constructor through kind, with target
 * and payload cast back to their real types inside run. Kind 0 runs an image upload and can retry
 * it once with a smaller MTU. Kind 1 reports a failed GATT write to the client and then runs the
 * operation's completion callback. Kind 2 binds the server socket and accepts clients until it is
 * closed, and kind 3 steps a swipe-dismiss settle animation one frame at a time. flag is read by
 * every kind, and run itself changes it for kinds 0 and 2.
 */
package app.eeg.link;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.behavior.SwipeDismissFields;
import com.prisaro.eegsdk.ZytwEegClient;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.exception.InsufficientMtuException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

import app.eeg.device.GattOperation;
import errors.ErrorReporter;
import permission.PermissionChecker;
import app.websocket.MindArenaWebSocketServer;
import mcumgr.upload.ImageUploadManager;
import mcumgr.upload.ImageUploadTask;

public final class DispatchRunnable implements Runnable {
    /**
     * Kind 0 is the upload, 1 the GATT error, and 2 the accept loop. Any other value, including
     * the 3 set by the swipe constructor, takes the default settle branch.
     */
    public final int kind;
    public final Object target;
    /**
     * For kind 2 this starts null and receives the IOException if binding or the outer accept loop
     * fails, so a caller can inspect it after run returns.
     */
    public Object payload;

    /**
     * Kind 0 reads it as retry allowed and clears it before retrying, so a second MTU failure is
     * reported. Kind 1 reads it as whether to report an error. Kind 2 sets it true once the bind
     * succeeds, and the settle branch reads it as whether to call the dismiss listener.
     */
    public boolean flag;

    public DispatchRunnable(ZytwEegClient target, boolean flag, GattOperation payload) {
        this.kind   = 1;
        this.target = target;
        this.flag   = flag;
        this.payload = payload;
    }

    /**
     * flag true allows one retry of the upload after an InsufficientMtuException.
     */
    public DispatchRunnable(ImageUploadManager target, FetchTask payload) {
        this.kind   = 0;
        this.target = target;
        this.payload = payload;
        this.flag   = true;
    }

    public DispatchRunnable(SwipeDismissBehavior target, View payload, boolean flag) {
        this.kind   = 3;
        this.target = target;
        this.payload = payload;
        this.flag   = flag;
    }

    public DispatchRunnable(MindArenaWebSocketServer target) {
        this.kind   = 2;
        this.target = target;
        this.flag   = false;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                FetchTask fetchTask = (FetchTask) payload;
                ImageUploadTask uploadTask = fetchTask.entry;
                try {
                    fetchTask.call();
                } catch (InsufficientMtuException error) {
                    // The single retry is already used, so the MTU failure goes to the job's
                    // failure callback and the upload stops.
                    if (!flag) {
                        mcuboot.UploadTaskCallback job = (mcuboot.UploadTaskCallback) uploadTask.target;
                        job.performer.onTaskFailed(job.task, error);
                        break;
                    }
                    int aim = error.getMtu();

                    McuManager manager = (ImageUploadManager) target;
                    int requested = aim;
                    // If the manager already holds the requested value, ask for one lower: an MTU
                    // of 5 asked while the manager holds 5 requests 4.
                    if (manager.getMtu() == aim) {
                        --requested;
                    }
                    // When the manager accepts the smaller MTU, the upload restarts from offset 0
                    // and run re-enters itself. FetchTask.call resumes because an MTU exception
                    // does not mark it DONE, and with flag now false the recursion is at most one
                    // level deep.
                    if (manager.setUploadMtu(requested)) {
                        uploadTask.offset = 0;
                        flag = false;
                        run();
                        break;
                    }
                    // The manager refused the new MTU, so the original exception is reported as
                    // the job's failure.
                    mcuboot.UploadTaskCallback job = (mcuboot.UploadTaskCallback) uploadTask.target;
                    job.performer.onTaskFailed(job.task, error);
                }
                break;

            case 1:
                GattOperation operation = (GattOperation) payload;

                ZytwEegClient client = (ZytwEegClient) target;
                // Error code 5 or 2 is chosen by permissionDenied and the connect-permission check on the app
                // context.
                if (flag) {
                    if (!operation.permissionDenied && PermissionChecker.hasPermission(client.appContext)) {
                        ErrorReporter.report(client, 5, "GATT write failed to start", null, client.mainHandler);
                    } else {
                        ErrorReporter.report(client, 2, "Bluetooth connect permission missing", null, client.mainHandler);
                    }
                }
                // The completion callback runs whether or not an error was reported.
                Runnable onComplete = operation.onComplete;
                if (onComplete != null) {
                    onComplete.run();
                }
                break;

            case 2:
                try {
                    ((MindArenaWebSocketServer) target).serverSocket.bind(new InetSocketAddress("127.0.0.1", ((MindArenaWebSocketServer) target).port));
                    flag = true;
                    do {
                        try {
                            // Each accepted socket gets a 5000 ms read timeout and is handed to
                            // the server's async runner, so this thread goes straight back to
                            // accept. An IOException for one client is logged and the loop
                            // continues until the server socket reports closed.
                            Socket socket = ((MindArenaWebSocketServer) target).serverSocket.accept();
                            socket.setSoTimeout(5000);
                            InputStream inputStream = socket.getInputStream();
                            MindArenaWebSocketServer server = (MindArenaWebSocketServer) target;
                            server.asyncRunner.exec(new nanohttpd.ClientHandler(server, inputStream, socket));
                        } catch (IOException ex) {
                            nanohttpd.ServerUtils.LOG.log(Level.FINE, "Communication with the client broken", ex);
                        }
                    } while (!((MindArenaWebSocketServer) target).serverSocket.isClosed());
                } catch (IOException e) {
                    // A bind failure, or any IOException outside the per-client try, ends the
                    // loop, and its cause is kept in payload.
                    payload = e;
                }
                break;
            default:
                View view = (View) this.payload;
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target;

                // A null drag helper skips settling and goes straight to the flag check.
                ViewDragHelper dragHelper = SwipeDismissFields.viewDragHelper(behavior);
                // Reposts itself each frame while continueSettling() is true. The dismiss listener fires only
                // afterwards, and only if flag is set.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    view.postOnAnimation(this);

                } else if (flag) {
                    SwipeDismissBehavior.OnDismissListener dismissListener = behavior.getListener();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(view);
                    }
                }
                break;
        }
    }
}
