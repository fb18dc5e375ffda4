// Stands for NanoWSD.WebSocketFrame.OpCode (same constants; Frame maps them by name).
package h1;

public enum Opcode {
    Continuation, Text, Binary, Close, Ping, Pong
}
