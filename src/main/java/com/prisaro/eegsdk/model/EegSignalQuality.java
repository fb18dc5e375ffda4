/*
 * Immutable group of per-packet signal-quality values. leadOffState is read as a bit field: bits
 * 0–1 flag the INP connection, bits 2–3 INN, bits 4–5 RLD, and bits 6–7 carry no defined meaning.
 * Each check masks its own pair of bits, and isLeadOffNormal requires all eight to be clear. The
 * other five values are stored as given and not interpreted.
 */
package com.prisaro.eegsdk.model;

public final class EegSignalQuality {
    public final int leadOffState;
    public final int stationarityQuality;
    public final short baselineDriftUv;
    public final int lineRatio;
    public final int peakToPeakRatio;
    public final int frequencyDriftRatio;

    public EegSignalQuality(int leadOffState,
                            int stationarityQuality,
                            short baselineDriftUv,
                            int lineRatio,
                            int peakToPeakRatio,
                            int frequencyDriftRatio) {
        this.leadOffState = leadOffState;
        this.stationarityQuality = stationarityQuality;
        this.baselineDriftUv = baselineDriftUv;
        this.lineRatio = lineRatio;
        this.peakToPeakRatio = peakToPeakRatio;
        this.frequencyDriftRatio = frequencyDriftRatio;
    }

    public int getLeadOffState() {
        return leadOffState;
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

    public boolean isInpConnectionAbnormal() {
        // Either bit of the pair is enough. For example, 0x05 has bit 0 set for INP and bit 2 set
        // for INN, so both of those checks are true and RLD is false.
        return (leadOffState & 0x03) != 0;
    }

    public boolean isInnConnectionAbnormal() {
        return (leadOffState & 0x0C) != 0;
    }

    public boolean isRldConnectionAbnormal() {
        return (leadOffState & 0x30) != 0;
    }

    public boolean hasUndefinedLeadOffBits() {
        return (leadOffState & 0xC0) != 0;
    }

    public boolean isLeadOffNormal() {
        // Only the low eight bits count, so 0x100 is reported as normal. The four masks 0x03,
        // 0x0C, 0x30 and 0xC0 together cover exactly these eight bits.
        return (leadOffState & 0xFF) == 0;
    }

    @Override
    public String toString() {
        // Prints the raw numbers; the lead-off bits are not decoded into flags here.
        return "EegSignalQuality{" +
                "leadOffState=" + leadOffState +
                ", stationarityQuality=" + stationarityQuality +
                ", baselineDriftUv=" + baselineDriftUv +
                ", lineRatio=" + lineRatio +
                ", peakToPeakRatio=" + peakToPeakRatio +
                ", frequencyDriftRatio=" + frequencyDriftRatio +
                '}';
    }
}
