/*
 * Checks MainActivity's home page right after launch and the limit on adding players. launch
 * builds the activity through its full lifecycle, then idles the main looper so posted work, such
 * as binding the player rows, has run. DevicesTest and PlayersTest reuse launch and text.
 */
package com.prisaro.mindarena;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.devices.PlayerViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import player.PlayerState;

/** Home page (A1) and adding players (A2). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homePageAfterLaunch() {
        MainActivity activity = launch();
        // A fresh launch has two players, so adapter positions 0 and 1 are both bound.
        PlayerViewHolder first = (PlayerViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(0);
        PlayerViewHolder second = (PlayerViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("选手1", first.nameText.getText().toString());
        assertEquals("01", first.numberText.getText().toString());
        assertEquals("待连接", first.statusText.getText().toString());
        assertEquals("选手2", second.nameText.getText().toString());
        assertEquals("极速先锋", text(activity, R.id.theme_name_text_view));
        // Both status texts show a count over the player total: players 2/2, devices 0/2.
        assertEquals("选手 2/2\n已就绪", text(activity, R.id.home_status_text));
        assertEquals("设备 0/2\n待连接", text(activity, R.id.home_device_status_text));
        assertEquals("还有 2 名选手未连接设备", text(activity, R.id.bottom_hint_text));
        assertTrue(activity.findViewById(R.id.start_game_button).isEnabled());
        assertTrue(activity.findViewById(R.id.add_player_button).isEnabled());
        // The relay server has a port right after launch. Other tests open H5Page on that port.
        assertTrue(activity.relayServer.port > 0);
    }

    @Test
    public void addingStopsAtTen() {
        MainActivity activity = launch();
        // Two players exist at launch, so eight clicks reach ten.
        for (int i = 0; i < 8; i++) {
            activity.findViewById(R.id.add_player_button).performClick();
        }
        assertEquals(10, activity.adapter.getItemCount());
        for (int i = 0; i < 10; i++) {
            PlayerState player = activity.players.get(i);
            // Ids and names are numbered from 1, colors follow PLAYER_COLORS by position, and
            // icons alternate, starting with male at index 0.
            assertEquals(i + 1, player.id);
            assertEquals("选手" + (i + 1), player.name);
            assertEquals(MainActivity.PLAYER_COLORS[i], player.color);
            assertEquals(i % 2 == 0 ? R.drawable.male : R.drawable.female, player.icon);
        }
        assertEquals("选手 10/10\n已就绪", text(activity, R.id.home_status_text));
        // At ten players the add button is disabled.
        assertFalse(activity.findViewById(R.id.add_player_button).isEnabled());
    }
}
