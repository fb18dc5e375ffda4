// Stands for NanoHTTPD's statics (R8-renamed): safeClose(Object) as d, and the server logger LOG as h_2.
package h1;

import fi.iki.elonen.NanoHTTPD;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class k_2 {
    public static final Logger h_2 = Logger.getLogger(NanoHTTPD.class.getName());

    public static void d(Object closeable) {
        if (closeable != null) {
            try {
                ((Closeable) closeable).close();
            } catch (IOException e) {
                h_2.log(Level.SEVERE, "Could not close", e);
            }
        }
    }
}
