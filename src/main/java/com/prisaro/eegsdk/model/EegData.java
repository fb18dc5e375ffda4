/*
 * Immutable snapshot of one decoded EEG packet: header values, raw and microvolt sample arrays,
 * reserved samples, five relative band powers, six signal-quality measures, reserve bytes and a
 * timestamp. The full constructor copies every array argument and turns null into an empty array,
 * so no array field is ever null, and the array getters return further copies. From the same
 * scalar arguments it also builds an EegBandPower and an EegSignalQuality, so those views always
 * match the flat fields. The shorter constructor forwards everything with timestamp 0.
 */
package com.prisaro.eegsdk.model;

import java.util.Arrays;

public final class EegData {

    public final int sequenceNumber;
    public final int dataType;
    /**
     * Stored as given; it is not compared with the length of any sample array here.
     */
    public final int dataLength;
    public final int leadOffState;
    /**
     * Never null: it holds a copy of the caller's array, or an empty array when null was passed.
     * The same holds for microvoltSamples, reservedSamples and reserve.
     */
    public final short[] rawSamples;
    /**
     * Kept separately from rawSamples; no conversion between the two is done here, and their
     * lengths may differ.
     */
    public final double[] microvoltSamples;
    public final short[] reservedSamples;
    public final int deltaRelativePower;
    public final int thetaRelativePower;
    public final int alphaRelativePower;
    public final int betaRelativePower;
    public final int gammaRelativePower;
    public final int stationarityQuality;
    public final short baselineDriftUv;
    public final int lineRatio;
    public final int peakToPeakRatio;
    public final int frequencyDriftRatio;
    public final byte[] reserve;
    /**
     * Both views repeat values that are also held as flat fields; they are built once in the
     * constructor.
     */
    public final EegBandPower bandPower;
    public final EegSignalQuality signalQuality;
    /**
     * 0 when the object comes from the constructor without a timestamp; its unit is not fixed
     * here.
     */
    public final long timestamp;

    public EegData(int sequenceNumber,
                   int dataType,
                   int dataLength,
                   int leadOffState,
                   short[] rawSamples,
                   double[] microvoltSamples,
                   short[] reservedSamples,
                   int deltaRelativePower,
                   int thetaRelativePower,
                   int alphaRelativePower,
                   int betaRelativePower,
                   int gammaRelativePower,
                   int stationarityQuality,
                   short baselineDriftUv,
                   int lineRatio,
                   int peakToPeakRatio,
                   int frequencyDriftRatio,
                   byte[] reserve) {
        // Forwards every argument unchanged and supplies 0L as the timestamp.
        this(sequenceNumber, dataType, dataLength, leadOffState, rawSamples, microvoltSamples,
                reservedSamples, deltaRelativePower, thetaRelativePower, alphaRelativePower,
                betaRelativePower, gammaRelativePower, stationarityQuality, baselineDriftUv,
                lineRatio, peakToPeakRatio, frequencyDriftRatio, reserve, 0L);
    }

    public EegData(int sequenceNumber,
                   int dataType,
                   int dataLength,
                   int leadOffState,
                   short[] rawSamples,
                   double[] microvoltSamples,
                   short[] reservedSamples,
                   int deltaRelativePower,
                   int thetaRelativePower,
                   int alphaRelativePower,
                   int betaRelativePower,
                   int gammaRelativePower,
                   int stationarityQuality,
                   short baselineDriftUv,
                   int lineRatio,
                   int peakToPeakRatio,
                   int frequencyDriftRatio,
                   byte[] reserve,
                   long timestamp) {
        this.sequenceNumber = sequenceNumber;
        this.dataType = dataType;
        this.dataLength = dataLength;
        this.leadOffState = leadOffState;
        // Copying means later writes to the caller's array do not change this packet.
        this.rawSamples = rawSamples == null ? new short[0] : Arrays.copyOf(rawSamples, rawSamples.length);
        this.microvoltSamples = microvoltSamples == null
                ? new double[0]
                : Arrays.copyOf(microvoltSamples, microvoltSamples.length);
        this.reservedSamples = reservedSamples == null
                ? new short[0]
                : Arrays.copyOf(reservedSamples, reservedSamples.length);
        this.deltaRelativePower = deltaRelativePower;
        this.thetaRelativePower = thetaRelativePower;
        this.alphaRelativePower = alphaRelativePower;
        this.betaRelativePower = betaRelativePower;
        this.gammaRelativePower = gammaRelativePower;
        this.stationarityQuality = stationarityQuality;
        this.baselineDriftUv = baselineDriftUv;
        this.lineRatio = lineRatio;
        this.peakToPeakRatio = peakToPeakRatio;
        this.frequencyDriftRatio = frequencyDriftRatio;
        this.reserve = reserve == null ? new byte[0] : Arrays.copyOf(reserve, reserve.length);
        // Built from the same five band values stored just above, so getBandPower and the
        // individual getters agree.
        this.bandPower = new EegBandPower(
                deltaRelativePower,
                thetaRelativePower,
                alphaRelativePower,
                betaRelativePower,
                gammaRelativePower
        );
        // leadOffState and the five quality values go into both the flat fields and this view.
        this.signalQuality = new EegSignalQuality(
                leadOffState,
                stationarityQuality,
                baselineDriftUv,
                lineRatio,
                peakToPeakRatio,
                frequencyDriftRatio
        );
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

    public int getLeadOffState() {
        return leadOffState;
    }

    /**
     * Returns a new copy on each call, so a caller cannot change the stored samples through it;
     * reading in a loop allocates each time.
     */
    public short[] getRawSamples() {
        return Arrays.copyOf(rawSamples, rawSamples.length);
    }

    public double[] getMicrovoltSamples() {
        return Arrays.copyOf(microvoltSamples, microvoltSamples.length);
    }

    public short[] getReservedSamples() {
        return Arrays.copyOf(reservedSamples, reservedSamples.length);
    }

    public int getDeltaRelativePower() {
        return deltaRelativePower;
    }

    public int getThetaRelativePower() {
        return thetaRelativePower;
    }

    public int getAlphaRelativePower() {
        return alphaRelativePower;
    }

    public int getBetaRelativePower() {
        return betaRelativePower;
    }

    public int getGammaRelativePower() {
        return gammaRelativePower;
    }

    public int getStationarityQuality() {
        return stationarityQuality;
    }

    public short getBaselineDriftUv() {
        return baselineDriftUv;
    }

    public int getLineRatio() {
        return lineRatio;
    }

    public int getPeakToPeakRatio() {
        return peakToPeakRatio;
    }

    public int getFrequencyDriftRatio() {
        return frequencyDriftRatio;
    }

    public byte[] getReserve() {
        return Arrays.copyOf(reserve, reserve.length);
    }

    public EegBandPower getBandPower() {
        // Returned directly, without a copy, since EegBandPower has only final int fields.
        return bandPower;
    }

    public EegSignalQuality getSignalQuality() {
        return signalQuality;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Order follows EegBandPower.toArray: delta, theta, alpha, beta, gamma, for example {10, 20,
     * 30, 25, 15}.
     */
    public int[] getRelativeBandPowers() {
        return bandPower.toArray();
    }
}
