// Stands for NanoWSD.WebSocketException; closeCode is the CloseCode ordinal + 1 (3 ProtocolError, 9 MessageTooBig).
package h1;

import fi.iki.elonen.NanoWSD;

public final class ProtocolException2 extends NanoWSD.WebSocketException {
    public ProtocolException2(int closeCode, String reason) {
        super(NanoWSD.WebSocketFrame.CloseCode.values()[closeCode - 1], reason);
    }
}
