// Stands for NanoWSD.WebSocketFrame with public fields (opcode is the served WebSocketFrame.OpCode);
// read and write hand on to the served NanoWSD.WebSocketFrame (RFC 6455 framing, unmasking of client
// frames, control-frame checks).
package nanohttpd;

import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocketFrame.OpCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Frame {
    public static final Charset TEXT_CHARSET = NanoWSD.WebSocketFrame.TEXT_CHARSET;
    public OpCode opcode;
    public boolean fin;
    public byte[] payload;
    public int payloadLength;
    public String payloadText;
    public byte[] maskingKey;

    public Frame() {
    }

    public Frame(OpCode opcode, boolean fin) {
        this.opcode = opcode;
        this.fin = fin;
    }

    public Frame(OpCode opcode, byte[] payload) {
        this(opcode, true);
        this.payload = payload;
        this.payloadLength = payload.length;
    }

    public static Frame read(InputStream in) throws IOException {
        NanoWSD.WebSocketFrame read = NanoWSD.WebSocketFrame.read(in);
        OpCode opcode = read.getOpCode();
        Frame frame;
        if (read instanceof NanoWSD.WebSocketFrame.CloseFrame) {
            NanoWSD.WebSocketFrame.CloseFrame close = (NanoWSD.WebSocketFrame.CloseFrame) read;
            CloseFrame closeFrame = new CloseFrame(opcode, read.getBinaryPayload());
            closeFrame.closeCode = close.getCloseCode() == null ? 0 : close.getCloseCode().ordinal() + 1;
            closeFrame.closeReason = close.getCloseReason();
            frame = closeFrame;
        } else {
            // payloadText stays null after a read; NanoWSD's WebSocketFrame decodes it from the
            // payload on getTextPayload.
            frame = new Frame(opcode, read.getBinaryPayload());
        }
        frame.fin = read.isFin();
        return frame;
    }

    public void write(OutputStream out) throws IOException {
        new NanoWSD.WebSocketFrame(this.opcode, this.fin, this.payload, this.maskingKey).write(out);
    }
}
