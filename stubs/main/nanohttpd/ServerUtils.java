// Stands for NanoHTTPD's private statics: safeClose(Object) and the server logger LOG.
package nanohttpd;

import fi.iki.elonen.NanoHTTPD;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ServerUtils {
    public static final Logger LOG = Logger.getLogger(NanoHTTPD.class.getName());

    public static void safeClose(Object closeable) {
        if (closeable != null) {
            // Non-Closeable objects fail with ClassCastException, where NanoHTTPD throws
            // IllegalArgumentException.
            try {
                ((Closeable) closeable).close();
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Could not close", e);
            }
        }
    }
}
