/*
 * Drives the app's local WebSocket relay end to end through Robolectric, with an H5Page client
 * connected to the URL the game view loaded. startGame must run first in each test because it sets
 * controller, activity and the page socket. The tests cover the launch query, the GAME_READY
 * handshake and the pushes it triggers, and the ping text and unknown commands. They also cover a
 * queued headband reaching CONNECTED and streaming data, the return paths to the home page,
 * fragmented frames with control frames, the close handshake, and the relay's shutdown on destroy.
 */
package com.prisaro.mindarena;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import app.websocket.MindArenaWebSocketServer;

import app.devices.PendingDevice;

import com.prisaro.eegsdk.model.EegDevice;

import host.H5Page;
import host.Headband;

import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Game relay (A8) and teardown (A12) over the local WebSocket, with the page stand-in as client. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Launches the app, taps start and connects the page stand-in to the URL the game view loaded. */
    H5Page startGame() throws Exception {
        // setup() takes the activity through create, start and resume, so the start button is laid
        // out and clickable.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.start_game_button).performClick();
        return H5Page.open(shadowOf(activity.gameView.webView).getLastLoadedUrl());
    }

    @Test
    public void gameRelay() throws Exception {
        H5Page page = startGame();
        page.keepAlive();
        Uri url = Uri.parse(shadowOf(activity.gameView.webView).getLastLoadedUrl());
        // gameId comes from the theme that is set, and participantCount from the two players the
        // home page starts with.
        assertEquals("1", url.getQueryParameter("nativeMode"));
        assertEquals(String.valueOf(activity.relayServer.port), url.getQueryParameter("wsPort"));
        assertEquals("speed-pioneer", url.getQueryParameter("gameId"));
        assertEquals("2", url.getQueryParameter("participantCount"));
        // Only the length of the session id is checked, which is 36 characters.
        assertEquals(36, url.getQueryParameter("sessionId").length());

        // The RESPONSE echoes the requestId, so the page can match it to its command.
        page.command("GAME_READY", "r1");
        JSONObject response = page.next("RESPONSE");
        assertEquals("r1", response.getString("requestId"));
        assertTrue(response.getBoolean("ok"));
        // SESSION_CONFIG and the per-player CONNECTIVITY messages are posted to the main thread
        // after the RESPONSE, so the looper must idle before they are read.
        shadowOf(getMainLooper()).idle();
        JSONArray players = page.next("SESSION_CONFIG").getJSONObject("data").getJSONArray("players");
        assertEquals(2, players.length());
        assertEquals("选手2", players.getJSONObject(1).getString("name"));
        // CONNECTIVITY arrives in player id order, one message for each of the two players.
        for (int id = 1; id <= 2; id++) {
            JSONObject connectivity = page.next("CONNECTIVITY");
            assertEquals(id, connectivity.getInt("playerId"));
            assertEquals("DISCONNECTED", connectivity.getJSONObject("data").getString("state"));
        }

        // The surrounding spaces and the capital letter show that this text is still answered with
        // pong.
        page.send(" Ping ");
        assertEquals("pong", page.next());
        page.command("SCORE", "r2");
        // A command the relay does not accept still gets a RESPONSE, with ok set to false.
        assertFalse(page.next("RESPONSE").getBoolean("ok"));

        // Player 1's headband goes into the connect queue, as a pick in the device picker puts it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        Headband band = new Headband("C0:FF:EE:00:00:01", "LC_EEG_01");
        activity.deviceManager.pendingDevices.addLast(
                new PendingDevice(1, new EegDevice(band.device, band.name, "C0:FF:EE:00:00:01", null, -50)));
        // connectNext takes the head of pendingDevices, so the player 1 entry added above is the
        // one connected.
        activity.deviceManager.connectNext();
        shadowOf(getMainLooper()).idle();
        assertEquals("CONNECTED", page.next("CONNECTIVITY").getJSONObject("data").getString("state"));
        band.stream(50);
        shadowOf(getMainLooper()).idle();
        List<String> data = Arrays.asList("ATTENTION", "IMU_MOTION", "CONTACT_STATE");
        Set<String> types = new HashSet<>();
        // Other message types from the stream may arrive in between, and these are skipped until
        // each of the three types has been seen.
        while (!types.containsAll(data)) {
            types.add(new JSONObject(page.next()).getString("type"));
        }

        page.command("RETURN_TO_CONFIG", "r3");
        assertTrue(page.next("RESPONSE").getBoolean("ok"));
        // The switch back to the home page runs on the main thread, so the looper idles before the
        // views are checked.
        shadowOf(getMainLooper()).idle();
        assertNull(activity.gameView);
        assertSame(activity.pageView, activity.contentContainer.getChildAt(0));
    }

    @Test
    public void gameEndReturnsHome() throws Exception {
        H5Page page = startGame();
        page.command("GAME_END", "e1");
        assertTrue(page.next("RESPONSE").getBoolean("ok"));
        // GAME_END reaches MainActivity.onGameEnd through the relay listener on the main thread,
        // so the looper must idle first.
        shadowOf(getMainLooper()).idle();
        assertNull(activity.gameView);
    }

    /** The JDK client masks every frame it sends and fails on a masked frame from the relay. */
    @Test
    public void fragmentsPingAndCloseHandshake() throws Exception {
        H5Page page = startGame();
        MindArenaWebSocketServer server = activity.relayServer;
        // A ping between two fragments is answered at once; the message is still joined.
        page.socket.sendText("{\"command\":\"GAME_READY\",", false).get(5, TimeUnit.SECONDS);
        page.socket.sendPing(ByteBuffer.wrap(new byte[] {1, 2, 3})).get(5, TimeUnit.SECONDS);
        page.socket.sendText("\"requestId\":\"f1\"}", true).get(5, TimeUnit.SECONDS);
        // The pong carries the same three payload bytes that the ping sent.
        assertEquals(ByteBuffer.wrap(new byte[] {1, 2, 3}), page.pongs.poll(5, TimeUnit.SECONDS));
        // A RESPONSE here shows that the two text fragments were joined into one JSON command.
        assertTrue(page.next("RESPONSE").getBoolean("ok"));
        assertEquals(1, server.sessions.size());

        // The relay echoes the close code, then drops the socket from its sessions.
        page.socket.sendClose(1000, "bye").get(5, TimeUnit.SECONDS);
        assertEquals(1000, (int) page.closed.get(5, TimeUnit.SECONDS));
        // Sessions are dropped on the relay's own thread, so this waits for up to 50 × 100 ms = 5
        // s before checking.
        for (int i = 0; i < 50 && !server.sessions.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void destroyClosesPortAndSessions() throws Exception {
        H5Page page = startGame();
        page.command("GAME_READY", "r1");
        page.next("RESPONSE");
        MindArenaWebSocketServer server = activity.relayServer;
        controller.destroy();
        assertNull(activity.relayServer);
        assertTrue(server.sessions.isEmpty());
        assertTrue(server.sendExecutor.isShutdown());
        // The page must see its socket closed by the relay within 5 s.
        page.closed.get(5, TimeUnit.SECONDS);
        try {
            // A refused connection shows that nothing still listens on the relay's port.
            new Socket("127.0.0.1", server.port).close();
            fail("relay port still open");
        } catch (ConnectException expected) {
        }
    }
}
