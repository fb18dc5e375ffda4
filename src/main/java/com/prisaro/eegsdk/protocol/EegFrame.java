/*
 * Represents one protocol frame and converts it to and from bytes. The layout is a little-endian
 * 16-bit command, a little-endian 16-bit length field, the payload, then a little-endian CRC over
 * everything before it. encode builds that layout, while decode and the peek helpers read it back.
 * Both pass the length field through resolvePayloadLength, so decoding and inspection agree on how
 * many payload bytes a frame holds. isValidPayloadLength supplies the per-command size rules that
 * resolution relies on.
 */
package com.prisaro.eegsdk.protocol;

import com.prisaro.eegsdk.util.Bytes;

import java.util.Arrays;

public final class EegFrame {

    public final int command;
    public final byte[] payload;

    public EegFrame(int command, byte[] payload) {
        // Only the low 16 bits are kept, so 0x18000 is stored as 0x8000.
        this.command = command & 0xFFFF;
        // A null payload becomes empty, and the copy means later changes to the caller's array do
        // not reach the frame.
        this.payload = payload == null ? new byte[0] : Arrays.copyOf(payload, payload.length);
        // 238 bytes is the largest payload, which gives a 244-byte encoded frame.
        if (this.payload.length > EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH) {
            throw new IllegalArgumentException("payload too long: " + this.payload.length);
        }
    }

    public int getCommand() {
        return command;
    }

    public byte[] getPayload() {
        // Returns a copy, so changing the returned array leaves the frame's payload as it was.
        return Arrays.copyOf(payload, payload.length);
    }

    public int getPayloadLength() {
        return payload.length;
    }

    public byte[] encode() {
        // Six bytes of framing: 2 for the command, 2 for the length and 2 for the CRC. An empty
        // payload therefore encodes to 6 bytes.
        byte[] frame = new byte[payload.length + 6];
        Bytes.writeUInt16Le(frame, 0, command);
        Bytes.writeUInt16Le(frame, 2, payload.length);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        // The CRC covers command, length and payload but not itself. The length field written is
        // the real payload length, never the framing-inclusive form that resolvePayloadLength also
        // accepts.
        int crc = Crc16CcittFalse.calculate(frame, 0, payload.length + 4);
        Bytes.writeUInt16Le(frame, payload.length + 4, crc);
        return frame;
    }

    public static EegFrame decode(byte[] frame) throws ProtocolException {
        if (frame == null || frame.length < 6) {
            throw new ProtocolException("Frame too short");
        }
        int command = Bytes.readUInt16Le(frame, 0);
        int declaredPayload = Bytes.readUInt16Le(frame, 2);
        // For example, an EEG data frame whose field reads 244 resolves to 238 payload bytes, so
        // the frame must then be exactly 244 bytes long.
        int payloadLength = resolvePayloadLength(command, declaredPayload);
        if (payloadLength < 0) {
            throw new ProtocolException("Invalid length field for command: command=0x" + Integer.toHexString(command)
                    + " field=" + declaredPayload);
        }
        int expectedFrameLength = payloadLength + 6;
        int crcOffset = payloadLength + 4;
        // Exact equality rejects trailing bytes as well as missing ones. Splitting a stream into
        // frames is left to EegFrameParser.
        if (frame.length != expectedFrameLength) {
            throw new ProtocolException("Frame length mismatch: data=" + frame.length
                    + " field=" + declaredPayload + " payload=" + payloadLength + " expected=" + expectedFrameLength);
        }
        int expectedCrc = Bytes.readUInt16Le(frame, crcOffset);
        int actualCrc = Crc16CcittFalse.calculate(frame, 0, crcOffset);
        if (expectedCrc != actualCrc) {
            throw new ProtocolException("CRC mismatch");
        }
        // The payload runs from byte 4 up to, but not including, the CRC.
        byte[] payload = Arrays.copyOfRange(frame, 4, crcOffset);
        return new EegFrame(command, payload);
    }

    public static int peekCommand(byte[] frame) throws ProtocolException {
        if (frame == null || frame.length < 4) {
            throw new ProtocolException("Frame too short for command");
        }
        return Bytes.readUInt16Le(frame, 0);
    }

    /**
     * Returns the field as written, which for EEG data may still include the 6 framing bytes.
     * peekPayloadLength gives the resolved size.
     */
    public static int peekRawLengthField(byte[] frame) throws ProtocolException {
        if (frame == null || frame.length < 4) {
            throw new ProtocolException("Frame too short for length field");
        }
        return Bytes.readUInt16Le(frame, 2);
    }

    public static int peekPayloadLength(byte[] frame) throws ProtocolException {
        int command = peekCommand(frame);
        int declaredPayload = peekRawLengthField(frame);
        int payloadLength = resolvePayloadLength(command, declaredPayload);
        if (payloadLength < 0) {
            throw new ProtocolException("Invalid length field for command: command=0x" + Integer.toHexString(command)
                    + " field=" + declaredPayload);
        }
        return payloadLength;
    }

    public static int peekExpectedFrameLength(byte[] frame) throws ProtocolException {
        return peekPayloadLength(frame) + 6;
    }

    /**
     * Throws if the array is too short to hold the CRC at the resolved position.
     */
    public static int peekExpectedCrc(byte[] frame) throws ProtocolException {
        int payloadLength = peekPayloadLength(frame);
        int crcOffset = payloadLength + 4;
        if (frame == null || frame.length < payloadLength + 6) {
            throw new ProtocolException("Frame too short for CRC");
        }
        return Bytes.readUInt16Le(frame, crcOffset);
    }

    public static int calculateActualCrc(byte[] frame) throws ProtocolException {
        int crcOffset = peekPayloadLength(frame) + 4;
        if (frame == null || frame.length < crcOffset) {
            throw new ProtocolException("Frame too short for CRC calculation");
        }
        return Crc16CcittFalse.calculate(frame, 0, crcOffset);
    }

    /**
     * Returns the payload length a frame really carries, or -1 if the field cannot be accepted for
     * the command.
     */
    public static int resolvePayloadLength(int command, int declaredPayload) {
        switch (command) {
            case EegProtocol.COMMAND_DEVICE_INFO:
            case EegProtocol.COMMAND_BATTERY:
            case EegProtocol.COMMAND_SAMPLE_RATE:
            case EegProtocol.COMMAND_EEG_DATA:
                boolean valid = isValidPayloadLength(command, declaredPayload);
                // The EEG data length field may also count the 6 framing bytes.
                boolean validWithFraming = command == EegProtocol.COMMAND_EEG_DATA && declaredPayload >= 6
                        && isValidPayloadLength(command, declaredPayload - 6);
                // The two checks can never both pass, because they need fields of 238 and 244, so
                // equality means neither passed. For the other three known commands
                // validWithFraming is always false, so the field itself must be valid: a battery
                // field of 2 yields -1.
                if (valid == validWithFraming) {
                    return -1;
                }
                return valid ? declaredPayload : declaredPayload - 6;
            default:
                // Unknown commands accept any field up to 238 unchanged as the payload length.
                if (declaredPayload <= EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH) {
                    return declaredPayload;
                }
                return -1;
        }
    }

    /**
     * Allowed sizes per command: device info and battery 0 or 1, sample rate 0 to 2, EEG data
     * exactly 238. Any other command always returns false here.
     */
    public static boolean isValidPayloadLength(int command, int payloadLength) {
        if (payloadLength < 0 || payloadLength > EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH) {
            return false;
        }
        switch (command) {
            case EegProtocol.COMMAND_DEVICE_INFO:
            case EegProtocol.COMMAND_BATTERY:
                return payloadLength == 0 || payloadLength == 1;
            case EegProtocol.COMMAND_SAMPLE_RATE:
                return payloadLength <= 2;
            case EegProtocol.COMMAND_EEG_DATA:
                return payloadLength == EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH;
            default:
                return false;
        }
    }
}
