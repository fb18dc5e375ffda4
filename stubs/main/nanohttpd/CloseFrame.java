// Stands for NanoWSD.WebSocketFrame.CloseFrame: closeCode is the CloseCode ordinal + 1 (0 = none).
package nanohttpd;

import fi.iki.elonen.NanoWSD.WebSocketFrame.OpCode;

public final class CloseFrame extends Frame {
    public int closeCode;
    public String closeReason = "";

    public CloseFrame(OpCode opcode, byte[] payload) {
        super(opcode, payload);
    }
}
