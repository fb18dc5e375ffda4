// Stands for NanoWSD.WebSocketFrame with public fields; read and write hand on to the served
// NanoWSD.WebSocketFrame (RFC 6455 framing, unmasking of client frames, control-frame checks).
package h1;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Frame {
    public static final Charset TEXT_CHARSET = NanoWSD.WebSocketFrame.TEXT_CHARSET;
    public Opcode opcode;
    public boolean fin;
    public byte[] payload;
    public int payloadLength;
    public String payloadText;
    public byte[] maskingKey;

    public Frame() {
    }

    public Frame(Opcode opcode, boolean fin) {
        this.opcode = opcode;
        this.fin = fin;
    }

    public Frame(Opcode opcode, byte[] payload) {
        this(opcode, true);
        this.payload = payload;
        this.payloadLength = payload.length;
    }

    public static Frame read(InputStream in) throws IOException {
        NanoWSD.WebSocketFrame read = NanoWSD.WebSocketFrame.read(in);
        Opcode opcode = Opcode.valueOf(read.getOpCode().name());
        Frame frame;
        if (read instanceof NanoWSD.WebSocketFrame.CloseFrame) {
            NanoWSD.WebSocketFrame.CloseFrame close = (NanoWSD.WebSocketFrame.CloseFrame) read;
            CloseFrame closeFrame = new CloseFrame(opcode, read.getBinaryPayload());
            closeFrame.closeCode = close.getCloseCode() == null ? 0 : close.getCloseCode().ordinal() + 1;
            closeFrame.closeReason = close.getCloseReason();
            frame = closeFrame;
        } else {
            frame = new Frame(opcode, read.getBinaryPayload());
        }
        frame.fin = read.isFin();
        return frame;
    }

    public void write(OutputStream out) throws IOException {
        new NanoWSD.WebSocketFrame(NanoWSD.WebSocketFrame.OpCode.valueOf(this.opcode.name()), this.fin,
                this.payload, this.maskingKey).write(out);
    }
}
