// Stands for NanoWSD's handshake Response (101 Switching Protocols) with WebSocket.readWebsocket()
// folded in: the served NanoHTTPD.Response writes the answer, then the socket is open, joins
// server.sessions, and frames are read until it closes.
package nanohttpd;

import app.websocket.H5WebSocket;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

public final class HandshakeHandler extends NanoHTTPD.Response {
    public final H5WebSocket webSocket;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public HandshakeHandler(H5WebSocket webSocket) {
        super(NanoHTTPD.Response.Status.SWITCH_PROTOCOL, null, null, 0);
        this.webSocket = webSocket;
    }

    @Override
    public void send(OutputStream out) {
        H5WebSocket ws = this.webSocket;
        ws.output = out;
        ws.readyState = 2;
        this.headers.forEach(this::addHeader);
        super.send(out);
        ws.readyState = 3;
        ws.server.sessions.add(ws);
        try {
            while (ws.readyState == 3) {
                ws.onFrame(Frame.read(ws.input));
            }
        } catch (IOException e) {
            // Protocol errors, bad UTF-8, read timeouts and closed streams all end the socket.
            WebSocketBase.LOG.log(Level.FINE, "WebSocket read ended", e);
        } finally {
            ws.close();
        }
    }
}
