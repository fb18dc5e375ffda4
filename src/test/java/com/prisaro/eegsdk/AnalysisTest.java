/*
 * Tests that run two signal paths without a device. EegBandPowerAnalyzer and
 * EegBandPowerComparison are fed a 10 Hz sine in batches. ImuMotionProcessor is fed frames built
 * by frame() that hold a fixed sideways acceleration.
 */
package com.prisaro.eegsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisaro.eegsdk.analysis.EegBandPowerAnalyzer;
import com.prisaro.eegsdk.analysis.EegBandPowerComparison;
import com.prisaro.eegsdk.analysis.EegBrainWave;
import com.prisaro.eegsdk.imu.ImuCalibrationStatus;
import com.prisaro.eegsdk.imu.ImuMotionProcessor;
import com.prisaro.eegsdk.imu.ImuMotionState;
import com.prisaro.eegsdk.model.EegBandPower;
import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.model.ImuSample;
import org.junit.Test;

public class AnalysisTest {

    @Test
    public void bandPowerOfAlphaSineAndComparison() {
        EegBandPowerAnalyzer analyzer = new EegBandPowerAnalyzer();
        EegBrainWave wave = null;
        // 25 batches of 50 samples at 250 Hz make 1250 samples, or 5 s. The analyzer returns null
        // for the first 24 batches and a result on the 25th.
        for (int batch = 0; batch < 25; batch++) {
            double[] samples = new double[50];
            // The index batch*50+i keeps the sine continuous across batch borders.
            for (int i = 0; i < 50; i++) samples[i] = 20 * Math.sin(2 * Math.PI * 10 * (batch * 50 + i) / 250.0);
            wave = analyzer.addSamples(250, samples);
            if (batch < 24) assertNull(wave);
        }
        // The mean power of a sine is amplitude²/2 = 20²/2 = 200, checked within 1.
        assertEquals(200.0, wave.totalAbsolutePowerUvSquared, 1.0);
        assertTrue(wave.alpha.relativePower > 0.99);
        // A batch at another rate, 500 Hz, gives no result and leaves no samples buffered.
        assertNull(analyzer.addSamples(500, new double[50]));
        assertEquals(0, analyzer.getBufferedSampleCount());

        // The local alpha value, 10000, is the third plus the fourth value passed in. The zero
        // delta entry gives NaN in place of a percent.
        EegBandPowerComparison c = EegBandPowerComparison.compare(
                new EegBandPower(0, 0, 5000, 5000, 0), wave);
        assertEquals(10000, c.alpha.localValue);
        assertEquals(5000, c.alpha.difference);
        assertTrue(Double.isNaN(c.delta.differencePercent));
    }

    static ImuData frame(int sn, double rightG) {
        ImuSample[] samples = new ImuSample[19];
        // default mounting: right = -X, up = -Y; gravity reads +1 g along up
        short ax = (short) Math.round(-rightG / 0.000122);
        for (int i = 0; i < 19; i++) samples[i] = new ImuSample(ax, (short) -8197, (short) 0, (short) 0, (short) 0, (short) 0);
        return new ImuData(sn, 0x5002, 232, samples, new byte[4]);
    }

    @Test
    public void imuCalibratesThenReportsTilt() {
        ImuMotionProcessor processor = new ImuMotionProcessor();
        processor.process(frame(0, 0));
        assertTrue(processor.startNeutralCalibration());
        // Ten level frames after startNeutralCalibration are enough to reach READY.
        for (int sn = 1; sn <= 10; sn++) processor.process(frame(sn, 0));
        assertEquals(ImuCalibrationStatus.READY, processor.getCalibrationStatus());
        ImuMotionState state = null;
        // Only the state after the last of 29 frames tilted 0.25 g sideways is checked. Vertical
        // stays exactly 0 because only the sideways axis changes.
        for (int sn = 11; sn < 40; sn++) state = processor.process(frame(sn, 0.25));
        assertEquals(1.0, state.horizontal, 0.02);
        assertEquals(0.0, state.vertical, 1e-9);
    }
}
