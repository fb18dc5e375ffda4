// Stands for NanoHTTPD's HTTPSession: reads the request line and headers (keys lower-case) from a
// buffered stream that the WebSocket then goes on reading frames from.
package nanohttpd;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class HandshakeRequest {
    public final BufferedInputStream inputStream;
    public final Map<String, String> headers = new HashMap<>();

    public HandshakeRequest(InputStream in) throws IOException {
        this.inputStream = new BufferedInputStream(in, 8192);
        readLine();
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                this.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = this.inputStream.read(); c != '\n'; c = this.inputStream.read()) {
            if (c == -1) {
                throw new EOFException("NanoHttpd Shutdown");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }
}
