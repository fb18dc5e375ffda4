/*
 * Rebuilds frames from chunks of a byte stream that may split frames or contain noise. appendAll
 * adds the new bytes to a buffer kept between calls, then scans it for headers of the four known
 * commands and checks each candidate's CRC. It decodes complete frames and keeps only the
 * unconsumed tail, while reset drops all buffered bytes. Both methods synchronize on the parser.
 */
package com.prisaro.eegsdk.protocol;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EegFrameParser {

    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public synchronized List<EegFrame> appendAll(byte[] src) throws ProtocolException {
        if (src != null && src.length > 0) {
            buffer.write(src, 0, src.length);
        }
        byte[] data = buffer.toByteArray();
        List<EegFrame> frames = new ArrayList<>();
        int readIndex = 0;
        while (readIndex + 4 <= data.length) {
            int command = (data[readIndex] & 0xFF) | ((data[readIndex + 1] & 0xFF) << 8);
            int declaredPayload = (data[readIndex + 2] & 0xFF) | ((data[readIndex + 3] & 0xFF) << 8);
            int payloadLength = -1;
            if (command == EegProtocol.COMMAND_DEVICE_INFO || command == EegProtocol.COMMAND_BATTERY
                    || command == EegProtocol.COMMAND_SAMPLE_RATE || command == EegProtocol.COMMAND_EEG_DATA) {
                // Unlike EegFrame.decode, unknown commands are never accepted here; they and
                // unusable lengths are treated as noise.
                payloadLength = EegFrame.resolvePayloadLength(command, declaredPayload);
                if (payloadLength > EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH) {
                    payloadLength = -1;
                }
            }
            if (payloadLength < 0) {
                // Advancing one byte tries the next header at the following offset.
                readIndex++;
                continue;
            }

            int frameLength = payloadLength + 6;
            if (readIndex + frameLength > data.length) {
                // Incomplete frame: keep it buffered until more bytes arrive.
                break;
            }

            int expectedCrc = (data[readIndex + payloadLength + 4] & 0xFF)
                    | ((data[readIndex + payloadLength + 5] & 0xFF) << 8);
            int actualCrc = Crc16CcittFalse.calculate(data, readIndex, payloadLength + 4);
            if (expectedCrc != actualCrc) {
                // A CRC failure also advances only one byte, so a real frame that starts inside
                // the rejected bytes is still found.
                readIndex++;
                continue;
            }

            // If decode throws, the method exits before the buffer is trimmed, leaving every
            // buffered byte in place.
            frames.add(EegFrame.decode(Arrays.copyOfRange(data, readIndex, readIndex + frameLength)));
            readIndex += frameLength;
        }

        buffer.reset();
        // For example, 10 bytes holding a 6-byte battery frame followed by the first 4 bytes of an
        // EEG data header return the frame and keep those 4 bytes.
        if (readIndex < data.length) {
            buffer.write(data, readIndex, data.length - readIndex);
        }
        return frames;
    }

    public synchronized void reset() {
        buffer.reset();
    }
}
