// Stands for NanoWSD.WebSocketException, built from a close code number: closeCode is the CloseCode
// ordinal + 1 (3 ProtocolError, 9 MessageTooBig).
package nanohttpd;

import fi.iki.elonen.NanoWSD;

public final class WebSocketException extends NanoWSD.WebSocketException {
    public WebSocketException(int closeCode, String reason) {
        super(NanoWSD.WebSocketFrame.CloseCode.values()[closeCode - 1], reason);
    }
}
