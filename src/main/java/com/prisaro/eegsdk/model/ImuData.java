/*
 * Immutable holder for one decoded IMU packet: header values, an array of ImuSample readings,
 * reserve bytes and a timestamp. The constructor copies both arrays and turns null into an empty
 * array. Samples can be read by count and index, as a copied array, or as a matrix of raw shorts.
 */
package com.prisaro.eegsdk.model;

import java.util.Arrays;

/**
 * Decoded six-axis IMU packet.
 */
public final class ImuData {

    public final int sequenceNumber;
    public final int dataType;
    public final int dataLength;
    public final ImuSample[] samples;
    public final byte[] reserve;
    public final long timestamp;

    public ImuData(int sequenceNumber, int dataType, int dataLength, ImuSample[] samples, byte[] reserve) {
        this(sequenceNumber, dataType, dataLength, samples, reserve, 0L);
    }

    public ImuData(int sequenceNumber,
                   int dataType,
                   int dataLength,
                   ImuSample[] samples,
                   byte[] reserve,
                   long timestamp) {
        this.sequenceNumber = sequenceNumber;
        this.dataType = dataType;
        this.dataLength = dataLength;
        // The copy is shallow: the same ImuSample objects are shared, and null entries are kept as
        // null.
        this.samples = samples == null ? new ImuSample[0] : Arrays.copyOf(samples, samples.length);
        this.reserve = reserve == null ? new byte[0] : Arrays.copyOf(reserve, reserve.length);
        this.timestamp = timestamp;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getDataType() {
        return dataType;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getSampleCount() {
        return samples.length;
    }

    public ImuSample getSample(int index) {
        // Reads the stored array directly; an index outside 0 to getSampleCount() - 1 throws
        // ArrayIndexOutOfBoundsException, and a null entry comes back as null.
        return samples[index];
    }

    public ImuSample[] getSamples() {
        return Arrays.copyOf(samples, samples.length);
    }

    /**
     * One row per sample in toRawArray order. For example, two samples give a short[2][6], and a
     * null sample becomes a row of length 0.
     */
    public short[][] getRawSamples() {
        short[][] rawSamples = new short[samples.length][];
        for (int i = 0; i < samples.length; i++) {
            rawSamples[i] = samples[i] == null ? new short[0] : samples[i].toRawArray();
        }
        return rawSamples;
    }

    public byte[] getReserve() {
        return Arrays.copyOf(reserve, reserve.length);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // dataType prints in lowercase hex without padding, for example 26 becomes "0x1a"; samples
        // are summarised only by their count.
        return "ImuData{" +
                "sequenceNumber=" + sequenceNumber +
                ", dataType=0x" + Integer.toHexString(dataType) +
                ", dataLength=" + dataLength +
                ", sampleCount=" + samples.length +
                ", timestamp=" + timestamp +
                '}';
    }
}
