/*
 * Robolectric tests that drive ZytwEegClient end to end. connect() grants the Bluetooth
 * permissions, advertises a Headband and scans and connects. stream() pushes EEG one second at a
 * time and waits on both analysis executors, while events collects every callback. One test checks
 * that attention and meditation follow which of a 10 Hz or 20 Hz sine dominates, and that setting
 * band.leadOff empties both analyzers' buffers. The other test loads both models from a built APK,
 * one with a changed byte and one with a changed sample rate, and checks that no model is kept.
 */
package com.prisaro.eegsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prisaro.eegsdk.EegLinkTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import app.analysis.filter.MeditationAnalyzer;
import attention.AttentionAnalyzer;

import host.Headband;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A9: attention and meditation from the EEG stream of the stand-in headband, through ZytwEegClient. */
@RunWith(RobolectricTestRunner.class)
public class AttentionTest {
    /**
     * attention and meditation alias the events' own lists, so they grow as callbacks arrive.
     */
    final EegLinkTest.Events events = new EegLinkTest.Events();
    final List<Float> attention = events.attention;
    final List<Float> meditation = events.meditation;
    Headband band;

    /**
     * It takes a Context so a test can hand the client changed assets. The band is kept in a field
     * for stream() and the signal setters.
     */
    ZytwEegClient connect(Context context) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        band = new Headband("C0:FF:EE:00:00:01", "LC_EEG_01");
        band.advertise();
        ZytwEegClient client = new ZytwEegClient(context);
        client.setCallback(events);
        EegLinkTest.scanAndConnect(client, events);
        return client;
    }

    /** Streams EEG a second at a time, letting both analysis workers finish and deliver each window. */
    void stream(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // The first idle delivers the band's data to the client. Each empty task's get()
            // returns only after that task has run on its executor. The second idle delivers what
            // the workers posted back.
            band.stream(5);
            idle();
            AttentionAnalyzer.executor.submit(() -> { }).get();
            MeditationAnalyzer.EXECUTOR.submit(() -> { }).get();
            idle();
        }
    }


    @Test
    public void attentionFollowsBetaOverAlphaAndContactLossResets() throws Exception {
        ZytwEegClient client = connect(RuntimeEnvironment.getApplication());
        // The calm signal has amplitude 20 at 10 Hz and 2 at 20 Hz, with t in seconds.
        band.signal = t -> 20 * Math.sin(2 * Math.PI * 10 * t) + 2 * Math.sin(2 * Math.PI * 20 * t);
        stream(6);
        // Only the last value after six seconds of each signal is read.
        float calm = attention.get(attention.size() - 1);
        float calmMeditation = meditation.get(meditation.size() - 1);
        // The focused signal swaps the amplitudes: 2 at 10 Hz and 20 at 20 Hz.
        band.signal = t -> 2 * Math.sin(2 * Math.PI * 10 * t) + 20 * Math.sin(2 * Math.PI * 20 * t);
        stream(6);
        float focused = attention.get(attention.size() - 1);
        // On failure the message shows both values. Meditation must drop once the 20 Hz part
        // dominates.
        assertTrue(calm + " -> " + focused, calm < 30 && focused > 70);
        assertTrue(calmMeditation > meditation.get(meditation.size() - 1));

        // With leadOff set to this value, one more second must leave both analyzers' sample
        // buffers at zero.
        band.leadOff = 0x3F;
        stream(1);
        assertEquals(0, client.attentionAnalyzer.buffer.count);
        assertEquals(0, client.meditationAnalyzer.rawBuffer.count);
    }

    @Test
    public void modelsWithWrongHeaderLeaveNoModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] attentionModel = read(app, "eeg_attention/attention_model.bin");
        // Index 7 of the attention model becomes the character '2', and the client must then
        // refuse the model.
        attentionModel[7] = '2';
        // Text replacement turns the sample rate 250 into 500, so the JSON key must appear in
        // exactly this form or nothing changes.
        String meditationModel = new String(read(app, "eeg_meditation/meditation_model.json"), StandardCharsets.UTF_8)
                .replace("\"sample_rate_hz\": 250", "\"sample_rate_hz\": 500");
        // The two changed files go into a temporary zip under assets/, so AssetManager can load it
        // as an APK.
        File apk = File.createTempFile("models", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/eeg_attention/attention_model.bin"));
            zip.write(attentionModel);
            zip.putNextEntry(new ZipEntry("assets/eeg_meditation/meditation_model.json"));
            zip.write(meditationModel.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        // getApplicationContext returns the wrapper itself, so a client that asks for the
        // application context still reads the changed assets.
        ZytwEegClient client = connect(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return assets; }
        });
        // Neither model is loaded, yet EEG events still arrive over six seconds while no attention
        // or meditation value is produced.
        assertNull(client.attentionAnalyzer.model);
        assertNull(client.meditationAnalyzer.model);
        stream(6);
        assertFalse(events.eeg.isEmpty());
        assertTrue(attention.isEmpty() && meditation.isEmpty());
    }

    /**
     * Reads the whole asset into memory and closes the stream.
     */
    static byte[] read(Context context, String asset) throws Exception {
        try (InputStream in = context.getAssets().open(asset)) {
            return in.readAllBytes();
        }
    }
}
