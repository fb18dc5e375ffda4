// Stands for NanoWSD/NanoHTTPD's server base (R8 merged it into the relay server): the server socket
// (myServerSocket), the listener thread (myThread), the async runner (asyncRunner) and NanoWSD.LOG.
package nanohttpd;

import fi.iki.elonen.NanoWSD;

import java.net.ServerSocket;
import java.util.logging.Logger;

public class WebSocketBase {
    public static final Logger LOG = Logger.getLogger(NanoWSD.class.getName());
    public ServerSocket serverSocket;
    public Thread thread;
    public final DefaultAsyncRunner asyncRunner;

    public WebSocketBase(int port) {
        // The port itself is kept by the subclass (its field port).
        this.asyncRunner = new DefaultAsyncRunner();
    }
}
