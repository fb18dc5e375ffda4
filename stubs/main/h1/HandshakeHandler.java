// Stands for NanoWSD's handshake Response (101 Switching Protocols) with WebSocket.readWebsocket()
// folded in: after the answer the socket is open and joins server.sessions; frames are read until
// it closes.
package h1;

import app.websocket.H5WebSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

public final class HandshakeHandler {
    public final H5WebSocket webSocket;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public HandshakeHandler(H5WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    public void send(OutputStream out) throws IOException {
        H5WebSocket ws = this.webSocket;
        ws.output = out;
        ws.readyState = 2;
        StringBuilder head = new StringBuilder("HTTP/1.1 101 Switching Protocols\r\n");
        for (Map.Entry<String, String> header : this.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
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
