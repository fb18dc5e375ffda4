/*
 * Handles one H5 client WebSocket connection. onFrame receives parsed frames, answers Close and
 * Ping, ignores Pong, and joins fragmented data frames before passing whole messages to onText.
 * onText answers a bare "ping", or else parses a JSON command, posts the matching task to the
 * server's main-thread handler and, when a requestId is given, replies with a RESPONSE object.
 * Every frame write synchronizes on this object, so replies and sends never interleave on the
 * shared output stream. close() releases both streams and drops the socket from the server's
 * session set.
 */
package app.websocket;

import android.util.Log;

import nanohttpd.CloseCodes;
import tasks.CallbackRunnable;

import fi.iki.elonen.NanoWSD.WebSocketFrame.OpCode;

import nanohttpd.CloseFrame;
import nanohttpd.HandshakeHandler;
import nanohttpd.HandshakeRequest;
import nanohttpd.Frame;
import nanohttpd.WebSocketException;
import nanohttpd.WebSocketBase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class H5WebSocket {
    public final MindArenaWebSocketServer server;
    public OutputStream output;
    /**
     * Opcode of the fragmented message being collected; null means no fragment sequence is open.
     */
    public OpCode fragmentOpcode = null;
    public final LinkedList fragments = new LinkedList();
    /**
     * Connection state: close() sets 5 and treats 5 as already closed, while onFrame uses 3 and 4
     * to choose how to answer a Close frame.
     */
    public int readyState = 1;
    public final HandshakeHandler handshake;
    public final BufferedInputStream input;

    /**
     * Presets the upgrade and connection headers on a new HandshakeHandler and takes the input
     * stream from the handshake request; output is not assigned here.
     */
    public H5WebSocket(MindArenaWebSocketServer server, HandshakeRequest handshakeRequest) {
        this.server = server;
        this.handshake = new HandshakeHandler(this);
        this.input = handshakeRequest.inputStream;
        handshake.headers.put("upgrade", "websocket");
        handshake.headers.put("connection", "Upgrade");
    }

    /**
     * Repeated calls do nothing once readyState is 5. A failure closing one stream is logged at
     * FINE and does not stop the other stream from closing or the session from being removed, so
     * later broadcasts skip this socket.
     */
    public void close() {
        if (this.readyState != 5) {
            BufferedInputStream bufferedInputStream = this.input;
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    WebSocketBase.LOG.log(Level.FINE, "close failed", e);
                }
            }
            OutputStream outputStream = this.output;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    WebSocketBase.LOG.log(Level.FINE, "close failed", e2);
                }
            }
            this.readyState = 5;
            this.server.sessions.remove(this);
        }
    }

    public void onFrame(Frame frame) throws IOException {
        if (frame.opcode == OpCode.Close) {
            String reason = "";
            int closeCode = 1;
            if (frame instanceof CloseFrame) {
                CloseFrame closeFrame = (CloseFrame) frame;
                closeCode = closeFrame.closeCode;
                reason = closeFrame.closeReason;
            }
            // If readyState is already 4, this Close completes shutdown. Otherwise the state moves
            // to 4, and a Close reply is written only when the previous state was 3; any other
            // previous state closes the streams at once.
            int previousState = this.readyState;
            if (previousState == 4) {
                close();
            } else {
                this.readyState = 4;
                if (previousState == 3) {
                    byte[] payload;
                    // A close code of 0 gives an empty reply payload; otherwise the payload is two
                    // code bytes followed by the reason in TEXT_CHARSET, so reason "bye" gives
                    // five bytes.
                    if (closeCode != 0) {
                        byte[] reasonBytes = reason.getBytes(Frame.TEXT_CHARSET);
                        payload = new byte[(reasonBytes.length + 2)];
                        int code = CloseCodes.getValue(closeCode);
                        payload[0] = (byte) 3;
                        payload[1] = (byte) (code & 255);
                        System.arraycopy(reasonBytes, 0, payload, 2, reasonBytes.length);
                    } else {
                        payload = new byte[0];
                    }
                    Frame closeReply = new CloseFrame(OpCode.Close, payload);
                    synchronized (this) {
                        closeReply.write(this.output);
                    }
                } else {
                    close();
                }
            }
        } else if (frame.opcode == OpCode.Ping) {
            Frame pong = new Frame(OpCode.Pong, frame.payload);
            synchronized (this) {
                pong.write(this.output);
            }
        } else if (frame.opcode == OpCode.Pong) {
        } else {
            // Data frames take one of four paths, chosen by the fin flag and by whether the opcode
            // is Continuation: a whole single frame, a first fragment, a last fragment or a middle
            // fragment.
            boolean fin = frame.fin;
            if (fin && frame.opcode != OpCode.Continuation) {
                // A new whole message may not arrive while a fragment sequence is open;
                // WebSocketException code 3 is thrown instead.
                if (this.fragmentOpcode != null) {
                    throw new WebSocketException(3, "Continuous frame sequence not completed.");
                } else if (frame.opcode == OpCode.Text || frame.opcode == OpCode.Binary) {
                    onText(frame);
                } else {
                    throw new WebSocketException(3, "Non control or continuous frame expected.");
                }
            } else if (frame.opcode != OpCode.Continuation) {
                if (this.fragmentOpcode == null) {
                    this.fragmentOpcode = frame.opcode;
                    this.fragments.clear();
                    this.fragments.add(frame);
                    return;
                }
                throw new WebSocketException(3, "Previous continuous frame sequence not completed.");
            } else if (fin) {
                if (this.fragmentOpcode == null) {
                    throw new WebSocketException(3, "Continuous frame sequence was not started.");
                }
                this.fragments.add(frame);
                OpCode opcode = this.fragmentOpcode;
                // Lengths are summed in a long and checked against Integer.MAX_VALUE so the merged
                // array size cannot overflow an int; a larger total throws code 9.
                long totalLength = 0;
                Iterator it = this.fragments.iterator();
                while (it.hasNext()) {
                    totalLength += ((Frame) it.next()).payload.length;
                }
                if (totalLength < 0 || totalLength > Integer.MAX_VALUE) {
                    throw new WebSocketException(9, "Max frame length has been exceeded.");
                }
                int length = (int) totalLength;
                Frame merged = new Frame();
                merged.opcode = opcode;
                merged.fin = true;
                merged.payloadLength = length;
                byte[] mergedPayload = new byte[length];
                // Example: fragments of 3, 5 and 2 bytes give a 10-byte payload, copied at offsets
                // 0, 3 and 8.
                int offset = 0;
                Iterator it2 = this.fragments.iterator();
                while (it2.hasNext()) {
                    Frame fragment = (Frame) it2.next();
                    System.arraycopy(fragment.payload, 0, mergedPayload, offset, fragment.payload.length);
                    offset += fragment.payload.length;
                }
                merged.payload = mergedPayload;
                merged.payloadLength = length;
                merged.payloadText = null;
                onText(merged);
                // Sequence state resets only after onText returns, so the next frame may open a
                // new sequence.
                this.fragmentOpcode = null;
                this.fragments.clear();
            } else if (this.fragmentOpcode != null) {
                this.fragments.add(frame);
            } else {
                throw new WebSocketException(3, "Continuous frame sequence was not started.");
            }
        }
    }

    public void onText(Frame frame) {
        if (frame.payloadText == null) {
            frame.payloadText = new String(frame.payload, Frame.TEXT_CHARSET);
        }
        String text = frame.payloadText;
        if (text != null) {
            // A bare "ping", in any case and with surrounding whitespace, gets the text "pong" and
            // is not parsed as JSON; a failed send is ignored.
            if ("ping".equalsIgnoreCase(text.trim())) {
                try {
                    send("pong");
                } catch (IOException unused) {
                }
                return;
            }
            try {
                JSONObject message = new JSONObject(text);
                String command = message.optString("command", "");
                String requestId = message.optString("requestId", "");
                // Maps GAME_READY, GAME_END and RETURN_TO_CONFIG to 0, 1 and 2 by hash and then
                // exact equals, so a hash collision cannot pick the wrong command; any other or
                // missing command stays -1.
                int hashCode = command.hashCode();
                int commandIndex = -1;
                if (hashCode != -1924707594) {
                    if (hashCode != -985254162) {
                        if (hashCode == 271460663 && command.equals("RETURN_TO_CONFIG")) {
                            commandIndex = 2;
                        }
                    } else if (command.equals("GAME_END")) {
                        commandIndex = 1;
                    }
                } else if (command.equals("GAME_READY")) {
                    commandIndex = 0;
                }
                // Tasks are posted to the main-looper handler, so they run on the UI thread after
                // this method returns; handled only means the command was recognized.
                boolean handled = false;
                if (commandIndex != 0) {
                    if (commandIndex == 1) {
                        this.server.handler.post(new CallbackRunnable(4, this, message));
                        handled = true;
                    } else if (commandIndex == 2) {
                        this.server.handler.post(new MainActivityTask(this.server.activity, 1));
                        handled = true;
                    }
                } else {
                    this.server.handler.post(new MainActivityTask(this.server.activity, 0));
                    handled = true;
                }
                // A reply goes out only for a non-empty requestId. Example:
                // {"command":"PAUSE","requestId":"7"} gets type RESPONSE, requestId 7, command
                // PAUSE and ok false.
                if (!requestId.isEmpty()) {
                    JSONObject response = new JSONObject();
                    MindArenaWebSocketServer.putQuietly(response, "type", "RESPONSE");
                    MindArenaWebSocketServer.putQuietly(response, "requestId", requestId);
                    MindArenaWebSocketServer.putQuietly(response, "command", command);
                    MindArenaWebSocketServer.putQuietly(response, "ok", handled);
                    send(response.toString());
                }
            } catch (JSONException | IOException e) {
                Log.w("MindArenaWebSocket", "Invalid H5 command", e);
            }
        }
    }

    /**
     * Writes one final Text frame with no masking key, because server-to-client frames are sent
     * unmasked.
     */
    public void send(String text) throws IOException {
        Frame frame = new Frame(OpCode.Text, true);
        frame.maskingKey = null;
        frame.payload = text.getBytes(Frame.TEXT_CHARSET);
        frame.payloadLength = frame.payload.length;
        frame.payloadText = text;
        synchronized (this) {
            frame.write(this.output);
        }
    }
}
