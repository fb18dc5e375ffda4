// Stands for NanoHTTPD's ClientHandler with serve() and NanoWSD's openWebSocket inlined: reads the
// HTTP request, answers a WebSocket upgrade with a new H5WebSocket, anything else with 400.
package nanohttpd;

import app.websocket.H5WebSocket;
import app.websocket.MindArenaWebSocketServer;

import fi.iki.elonen.NanoWSD;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

public final class ClientHandler implements Runnable {
    public final MindArenaWebSocketServer server;
    public final InputStream inputStream;
    public final Socket acceptSocket;

    public ClientHandler(MindArenaWebSocketServer server, InputStream inputStream, Socket acceptSocket) {
        this.server = server;
        this.inputStream = inputStream;
        this.acceptSocket = acceptSocket;
    }

    @Override
    public void run() {
        OutputStream out = null;
        try {
            out = this.acceptSocket.getOutputStream();
            HandshakeRequest request = new HandshakeRequest(this.inputStream);
            String key = request.headers.get("sec-websocket-key");
            String connection = request.headers.get("connection");
            // Sec-WebSocket-Version goes unchecked, unlike NanoWSD, which wants 13; other requests
            // get 400 here instead of going to NanoWSD's serveHttp.
            if ("websocket".equalsIgnoreCase(request.headers.get("upgrade")) && key != null
                    && connection != null && connection.toLowerCase().contains("upgrade")) {
                H5WebSocket webSocket = new H5WebSocket(this.server, request);
                webSocket.handshake.headers.put("sec-websocket-accept", NanoWSD.makeAcceptKey(key));
                webSocket.handshake.send(out);
            } else {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (Exception e) {
            // Logs all failures at FINE; NanoHTTPD uses SEVERE except on shutdown or timeout.
            ServerUtils.LOG.log(Level.FINE, "Communication with the client broken, or an bug in the handler code", e);
        } finally {
            ServerUtils.safeClose(out);
            ServerUtils.safeClose(this.inputStream);
            ServerUtils.safeClose(this.acceptSocket);
            this.server.asyncRunner.closed(this);
        }
    }
}
