/*
 * Tests the wire protocol without a device: the CRC, command framing, the streaming frame parser,
 * and decoding of EEG and IMU data-upload payloads. Frames built with EegFrame.encode or the
 * codec's builders are fed back through EegFrameParser or the parse methods, so both directions of
 * the format are exercised.
 */
package com.prisaro.eegsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prisaro.eegsdk.model.EegData;
import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.protocol.Crc16CcittFalse;
import com.prisaro.eegsdk.protocol.EegFrame;
import com.prisaro.eegsdk.protocol.EegFrameParser;
import com.prisaro.eegsdk.protocol.EegProtocolCodec;
import com.prisaro.eegsdk.protocol.ProtocolException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ProtocolTest {

    /** A 238-byte data-upload payload: sn, type, length 232, then the body the caller writes. */
    static ByteBuffer upload(int type) {
        // Writes three little-endian shorts: sn 7, the given type, and 232, the body size left
        // after this 6-byte header.
        ByteBuffer b = ByteBuffer.allocate(238).order(ByteOrder.LITTLE_ENDIAN);
        return b.putShort((short) 7).putShort((short) type).putShort((short) 232);
    }

    @Test
    public void commandsAreFramedWithCrc() {
        // "123456789" is the usual check input for CRC-16/CCITT-FALSE, and 0x29B1 is its expected
        // result.
        assertEquals(0x29B1, Crc16CcittFalse.calculate("123456789".getBytes(StandardCharsets.US_ASCII)));
        // The expected bytes show the frame layout: a little-endian type, a little-endian payload
        // length, the payload, then two CRC bytes. The battery query has type 2 and no payload, so
        // it is 6 bytes long.
        assertArrayEquals(new byte[] {4, 0, 1, 0, 1, 0x1B, (byte) 0xBF}, EegProtocolCodec.buildSetSampleRateCommand(250));
        assertArrayEquals(new byte[] {2, 0, 0, 0, (byte) 0xA8, 0x69}, EegProtocolCodec.buildQueryBatteryCommand());
    }

    @Test
    public void parserJoinsSplitFramesAndDropsBadCrc() throws Exception {
        byte[] battery = new EegFrame(2, new byte[] {80}).encode();
        byte[] rate = new EegFrame(4, new byte[] {0, 1}).encode();
        EegFrameParser parser = new EegFrameParser();
        // Only the first 3 bytes of the battery frame arrive. No frame is complete, so the parser
        // must return nothing and keep the bytes.
        assertTrue(parser.appendAll(Arrays.copyOf(battery, 3)).isEmpty());
        byte[] rest = new byte[battery.length - 3 + rate.length];
        System.arraycopy(battery, 3, rest, 0, battery.length - 3);
        System.arraycopy(rate, 0, rest, battery.length - 3, rate.length);
        // The rest of the battery frame and the whole rate frame arrive in one chunk. The parser
        // must join them with the buffered bytes and return both frames in order.
        List<EegFrame> frames = parser.appendAll(rest);
        assertEquals(2, frames.size());
        assertEquals(80, EegProtocolCodec.parseBatteryPercent(frames.get(0)));
        assertEquals(250, EegProtocolCodec.parseSampleRateResponse(frames.get(1)).getSampleRateHz());

        // Flipping one bit of the last CRC byte breaks the checksum. The parser then drops the
        // frame without output, while EegFrame.decode throws ProtocolException.
        battery[battery.length - 1] ^= 1;
        assertTrue(parser.appendAll(battery).isEmpty());
        try {
            EegFrame.decode(battery);
            fail();
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void eegAndImuUploadsDecode() throws Exception {
        // Type 0x5001 body: one zero byte, then 50 raw samples of i*10. Index 10 holds raw 100,
        // which must decode to 9.9.
        ByteBuffer eeg = upload(0x5001).put((byte) 0);
        for (int i = 0; i < 50; i++) eeg.putShort((short) (i * 10));
        // Position 207 lies past the sample block, which ends at 107. Of the five shorts written
        // here, the third (3000) must come back as alphaRelativePower.
        eeg.position(207);
        for (int v : new int[] {1000, 2000, 3000, 2500, 1500}) eeg.putShort((short) v);
        EegData data = EegProtocolCodec.parseEegData(new EegFrame(0x8000, eeg.array()), 0);
        assertEquals(50, data.microvoltSamples.length);
        assertEquals(9.9, data.microvoltSamples[10], 1e-9);
        assertEquals(3000, data.alphaRelativePower);
        assertTrue(data.signalQuality != null && data.leadOffState == 0);

        ByteBuffer imu = upload(0x5002);
        // Type 0x5002 body: 19 samples of six shorts each, 228 of the 232 bytes. Raw -8197 must
        // read as about -1.0 on accelerometer Y, and raw 100 as 7.0 on gyroscope X.
        for (int i = 0; i < 19; i++) imu.putShort((short) 0).putShort((short) -8197).putShort((short) 0)
                .putShort((short) 100).putShort((short) 0).putShort((short) 0);
        ImuData motion = EegProtocolCodec.parseImuData(new EegFrame(0x8000, imu.array()), 0);
        assertEquals(19, motion.getSampleCount());
        assertEquals(-1.0, motion.getSample(18).getAccelerometerYG(), 0.001);
        assertEquals(7.0, motion.getSample(0).getGyroscopeXDps(), 1e-9);

        // The same backing array is reused with 10001 in the first of the five values. The test
        // expects parseEegData to reject it with ProtocolException.
        eeg.position(207).putShort((short) 10001);
        try {
            EegProtocolCodec.parseEegData(new EegFrame(0x8000, eeg.array()), 0);
            fail();
        } catch (ProtocolException expected) {
        }
    }
}
