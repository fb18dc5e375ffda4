/*
 * Builds the outgoing query and set-sample-rate frames and reads the payloads of received frames.
 * Each parse method first checks the command with expectCommand, then requires an exact payload
 * size and checks field values, throwing ProtocolException on any mismatch. Upload frames share a
 * 6-byte header of sequence number, data type and data length. peekUploadDataType reads the type
 * so a caller can choose parseEegData or parseImuData, and both read little-endian fields from a
 * running offset.
 */
package com.prisaro.eegsdk.protocol;

import com.prisaro.eegsdk.model.DeviceInfo;
import com.prisaro.eegsdk.model.EegData;
import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.model.ImuSample;
import com.prisaro.eegsdk.model.SampleRateResponse;
import com.prisaro.eegsdk.util.Bytes;

public final class EegProtocolCodec {

    /**
     * Queries carry an empty payload, so each of these builds a 6-byte frame.
     */
    public static byte[] buildQueryDeviceInfoCommand() {
        return new EegFrame(EegProtocol.COMMAND_DEVICE_INFO, null).encode();
    }

    public static byte[] buildQueryBatteryCommand() {
        return new EegFrame(EegProtocol.COMMAND_BATTERY, null).encode();
    }

    public static byte[] buildQuerySampleRateCommand() {
        return new EegFrame(EegProtocol.COMMAND_SAMPLE_RATE, null).encode();
    }

    public static byte[] buildSetSampleRateCommand(int hz) {
        // Converting first means an unsupported rate throws IllegalArgumentException before any
        // frame is built. 500 Hz becomes code 2 and a 7-byte frame with payload {0x02}.
        int code = EegProtocol.sampleRateHzToCode(hz);
        return new EegFrame(EegProtocol.COMMAND_SAMPLE_RATE, new byte[]{(byte) code}).encode();
    }

    public static int parseBatteryPercent(EegFrame frame) throws ProtocolException {
        expectCommand(frame, EegProtocol.COMMAND_BATTERY);
        byte[] payload = frame.getPayload();
        // The frame layer also allows an empty battery payload, but only the one-byte form carries
        // a percentage, accepted from 0 to 100.
        if (payload.length != 1) {
            throw new ProtocolException("Invalid battery length");
        }
        int percent = payload[0] & 0xFF;
        if (percent > 100) {
            throw new ProtocolException("Invalid battery percent: " + percent);
        }
        return percent;
    }

    public static DeviceInfo parseDeviceInfo(EegFrame frame) throws ProtocolException {
        expectCommand(frame, EegProtocol.COMMAND_DEVICE_INFO);
        byte[] payload = frame.getPayload();
        if (payload.length != 1) {
            throw new ProtocolException("Invalid device info length");
        }
        byte statusByte = payload[0];
        // Bit 0 becomes the boolean and the whole byte is kept unsigned, so 0x03 gives true and 3.
        return new DeviceInfo((statusByte & 0x01) != 0, statusByte & 0xFF);
    }

    public static SampleRateResponse parseSampleRateResponse(EegFrame frame) throws ProtocolException {
        expectCommand(frame, EegProtocol.COMMAND_SAMPLE_RATE);
        byte[] payload = frame.getPayload();
        // Decoding admits sample-rate payloads of 0 to 2 bytes, but a response needs exactly two:
        // the status, then the current rate code.
        if (payload.length != 2) {
            throw new ProtocolException("Invalid sample rate response length");
        }
        int status = Bytes.readUInt8(payload, 0);
        if (status != EegProtocol.SAMPLE_RATE_RESULT_SUCCESS
                && status != EegProtocol.SAMPLE_RATE_RESULT_INVALID_RATE
                && status != EegProtocol.SAMPLE_RATE_RESULT_BUSY_OR_FAILED) {
            throw new ProtocolException("Unsupported sample rate result: " + status);
        }
        int currentCode = Bytes.readUInt8(payload, 1);
        if (!EegProtocol.isValidSampleRateCode(currentCode)) {
            throw new ProtocolException("Unsupported sample rate code: " + currentCode);
        }
        return new SampleRateResponse(status, currentCode);
    }

    public static int peekUploadDataType(EegFrame frame) throws ProtocolException {
        expectCommand(frame, EegProtocol.COMMAND_EEG_DATA);
        byte[] payload = frame.getPayload();
        if (payload.length < 4) {
            throw new ProtocolException("Invalid upload payload length");
        }
        // Bytes 2–3 of the upload header, to be compared with EEG_DATA_TYPE or IMU_DATA_TYPE.
        return Bytes.readUInt16Le(payload, 2);
    }

    /**
     * Builds a one-line text summary of the upload header without checking its values. The
     * lead-off byte is added only for EEG data.
     */
    public static String describeDataPayload(EegFrame frame) throws ProtocolException {
        expectCommand(frame, EegProtocol.COMMAND_EEG_DATA);
        byte[] payload = frame.getPayload();
        if (payload.length < 6) {
            throw new ProtocolException("Invalid upload payload length");
        }
        int sn = Bytes.readUInt16Le(payload, 0);
        int dataType = Bytes.readUInt16Le(payload, 2);
        int dataLength = Bytes.readUInt16Le(payload, 4);
        StringBuilder description = new StringBuilder()
                .append("sn=").append(sn)
                .append(" dataType=0x").append(Integer.toHexString(dataType))
                .append(" dataLength=").append(dataLength)
                .append(" payloadBytes=").append(payload.length);
        if (dataType == EegProtocol.EEG_DATA_TYPE && payload.length > 6) {
            description.append(" leadOff=").append(Bytes.readUInt8(payload, 6));
        }
        return description.toString();
    }

    public static EegData parseEegData(EegFrame frame) throws ProtocolException {
        // Without a timestamp the result carries 0.
        return parseEegData(frame, 0L);
    }

    public static ImuData parseImuData(EegFrame frame) throws ProtocolException {
        return parseImuData(frame, 0L);
    }

    public static EegData parseEegData(EegFrame frame, long timestampNs) throws ProtocolException {
        expectCommand(frame, EegProtocol.COMMAND_EEG_DATA);
        byte[] payload = frame.getPayload();
        if (payload.length != EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH) {
            throw new ProtocolException("Invalid EEG payload length");
        }

        // Payload offsets: header 0–5, leadOff 6, raw samples 7–106, reserved samples 107–206,
        // band powers 207–216, skipped byte 217, stationarity 218, notchRejectRatio 219,
        // lineNoiseRatio 221, pathologicalP2pRatio 223, frequencyDriftRatio 225, reserved tail
        // 227–237.
        int offset = 0;
        int sn = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int dataType = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int dataLength = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        if (dataType != EegProtocol.EEG_DATA_TYPE) {
            throw new ProtocolException("Unsupported EEG data type");
        }
        if (dataLength != EegProtocol.DATA_UPLOAD_BODY_LENGTH) {
            throw new ProtocolException("Unexpected EEG data length");
        }

        // The lead-off byte is stored as read; none of its bits are interpreted here.
        int leadOff = Bytes.readUInt8(payload, offset);
        offset += 1;

        short[] rawEeg = new short[EegProtocol.EEG_SAMPLE_COUNT];
        double[] eegUv = new double[EegProtocol.EEG_SAMPLE_COUNT];
        for (int index = 0; index < EegProtocol.EEG_SAMPLE_COUNT; index++) {
            short raw = Bytes.readInt16Le(payload, offset);
            offset += 2;
            rawEeg[index] = raw;
            // Scaled to microvolts, so a raw value of -100 gives -9.9.
            eegUv[index] = raw * EegProtocol.EEG_UV_SCALE;
        }

        // Reserved samples are kept raw, without scaling.
        short[] reservedEeg = new short[EegProtocol.EEG_RESERVED_SAMPLE_COUNT];
        for (int index = 0; index < EegProtocol.EEG_RESERVED_SAMPLE_COUNT; index++) {
            short raw = Bytes.readInt16Le(payload, offset);
            offset += 2;
            reservedEeg[index] = raw;
        }

        int deltaRelPower = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int thetaRelPower = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int alphaRelPower = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int betaRelPower = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int gammaRelPower = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        offset += 1; // skipped byte, not part of EegData model
        int stationarityQ100 = Bytes.readUInt8(payload, offset);
        offset += 1;
        // This is the only signed ratio, and the only ratio not range-checked below.
        short notchRejectRatio = Bytes.readInt16Le(payload, offset);
        offset += 2;
        int lineNoiseRatio = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int pathologicalP2pRatio = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int frequencyDriftRatio = Bytes.readUInt16Le(payload, offset);
        offset += 2;

        // The checks run only after every field is read. Band powers and ratios may be 0 to 10000
        // and stationarity 0 to 100, all inclusive, and unsigned reads already rule out negatives.
        requireInRange("delta_rel_power", deltaRelPower, 10000);
        requireInRange("theta_rel_power", thetaRelPower, 10000);
        requireInRange("alpha_rel_power", alphaRelPower, 10000);
        requireInRange("beta_rel_power", betaRelPower, 10000);
        requireInRange("gamma_rel_power", gammaRelPower, 10000);
        requireInRange("stationarity_q", stationarityQ100, 100);
        requireInRange("line_ratio", lineNoiseRatio, 10000);
        requireInRange("p2p_ratio", pathologicalP2pRatio, 10000);
        requireInRange("freq_drift_ratio", frequencyDriftRatio, 10000);

        byte[] reservedTail = new byte[11];
        for (int index = 0; index < reservedTail.length; index++) {
            reservedTail[index] = payload[offset++];
        }

        // The field sizes add up to exactly 238, so any change to a field's width must be balanced
        // elsewhere for this check to pass.
        if (offset != payload.length) {
            throw new ProtocolException("Unexpected EEG payload tail");
        }

        return new EegData(
                sn,
                dataType,
                dataLength,
                leadOff,
                rawEeg,
                eegUv,
                reservedEeg,
                deltaRelPower,
                thetaRelPower,
                alphaRelPower,
                betaRelPower,
                gammaRelPower,
                stationarityQ100,
                notchRejectRatio,
                lineNoiseRatio,
                pathologicalP2pRatio,
                frequencyDriftRatio,
                reservedTail,
                timestampNs);
    }

    public static ImuData parseImuData(EegFrame frame, long timestampNs) throws ProtocolException {
        expectCommand(frame, EegProtocol.COMMAND_EEG_DATA);
        byte[] payload = frame.getPayload();
        if (payload.length != EegProtocol.DATA_UPLOAD_PAYLOAD_LENGTH) {
            throw new ProtocolException("Invalid IMU payload length");
        }

        // Payload offsets: header 0–5, 19 samples of 12 bytes at 6–233, reserved bytes 234–237.
        int offset = 0;
        int sn = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int dataType = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        int dataLength = Bytes.readUInt16Le(payload, offset);
        offset += 2;
        if (dataType != EegProtocol.IMU_DATA_TYPE) {
            throw new ProtocolException("Unsupported IMU data type");
        }
        if (dataLength != EegProtocol.DATA_UPLOAD_BODY_LENGTH) {
            throw new ProtocolException("Unexpected IMU data length");
        }
        if ((payload.length - offset) < EegProtocol.DATA_UPLOAD_BODY_LENGTH) {
            throw new ProtocolException("Invalid IMU body length");
        }

        ImuSample[] samples = new ImuSample[EegProtocol.IMU_FRAME_SAMPLE_COUNT];
        for (int index = 0; index < EegProtocol.IMU_FRAME_SAMPLE_COUNT; index++) {
            short accelerometerX = Bytes.readInt16Le(payload, offset);
            offset += 2;
            short accelerometerY = Bytes.readInt16Le(payload, offset);
            offset += 2;
            short accelerometerZ = Bytes.readInt16Le(payload, offset);
            offset += 2;
            short gyroscopeX = Bytes.readInt16Le(payload, offset);
            offset += 2;
            short gyroscopeY = Bytes.readInt16Le(payload, offset);
            offset += 2;
            short gyroscopeZ = Bytes.readInt16Le(payload, offset);
            offset += 2;
            // Each sample holds accelerometer X, Y, Z then gyroscope X, Y, Z as raw signed counts;
            // the EegProtocol scale factors are not applied here.
            samples[index] = new ImuSample(accelerometerX, accelerometerY, accelerometerZ,
                    gyroscopeX, gyroscopeY, gyroscopeZ);
        }

        byte[] reserved = new byte[4];
        for (int index = 0; index < reserved.length; index++) {
            reserved[index] = payload[offset++];
        }

        if (offset != payload.length) {
            throw new ProtocolException("Unexpected IMU payload tail");
        }

        return new ImuData(sn, dataType, dataLength, samples, reserved, timestampNs);
    }

    /**
     * A null frame fails with the same message as a wrong command.
     */
    public static void expectCommand(EegFrame frame, int expectedCommand) throws ProtocolException {
        if (frame == null || frame.getCommand() != expectedCommand) {
            throw new ProtocolException("Unexpected command");
        }
    }

    /**
     * Both bounds are inclusive: 0 and maxInclusive pass, while -1 and maxInclusive + 1 throw.
     */
    public static void requireInRange(String fieldName, int value, int maxInclusive) throws ProtocolException {
        if (value < 0 || value > maxInclusive) {
            throw new ProtocolException("Invalid " + fieldName + ": " + value);
        }
    }
}
