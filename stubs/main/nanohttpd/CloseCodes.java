// Stands for the R8 enum-unboxing helper of NanoWSD.WebSocketFrame.CloseCode: getValue(ordinal + 1).
package nanohttpd;

import fi.iki.elonen.NanoWSD;

public final class CloseCodes {
    public static int getValue(int closeCode) {
        return NanoWSD.WebSocketFrame.CloseCode.values()[closeCode - 1].getValue();
    }
}
