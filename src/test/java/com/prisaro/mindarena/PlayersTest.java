/*
 * Tests renaming and removing players through the row views and the AlertDialogs they open. The
 * checks cover the players list, deviceManager.states, the bound rows and the SESSION_CONFIG sent
 * to an H5Page on the relay server. rename always edits the second row, and row and snackbar are
 * shared with DevicesTest.
 */
package com.prisaro.mindarena;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.devices.PlayerViewHolder;

import host.H5Page;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import player.PlayerState;

/** Renaming (A3) and removing (A4) players. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    static PlayerViewHolder row(MainActivity activity, int position) {
        return (PlayerViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    static EditText input(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Depth-first search of the view tree for the first EditText. Returns null when none is
        // found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static String rename(MainActivity activity, String name) {
        row(activity, 1).nameText.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found by searching the dialog's decor view rather than by a view id.
        input(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the row rebind, so the returned text is the saved name.
        shadowOf(getMainLooper()).idle();
        return row(activity, 1).nameText.getText().toString();
    }

    static String snackbar(MainActivity activity) {
        // Idling first lets a posted snackbar appear. Returns null when no snackbar text view
        // exists.
        shadowOf(getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void renameSavesTrimmedNameAndResendsConfig() throws Exception {
        MainActivity activity = HomeTest.launch();
        H5Page page = H5Page.open("https://h5-game.example/?wsPort=" + activity.relayServer.port);
        page.send("ping");
        page.next(); // the relay has the page once it answers
        // The leading and trailing spaces are trimmed before saving.
        assertEquals("小明", rename(activity, "  小明 "));
        assertEquals("小明", activity.players.get(1).name);
        // SESSION_CONFIG lists every player, so index 1 is the renamed second player.
        assertEquals("小明", page.next("SESSION_CONFIG").getJSONObject("data").getJSONArray("players")
                .getJSONObject(1).getString("name"));
    }

    @Test
    public void emptyNameChangesNothing() {
        MainActivity activity = HomeTest.launch();
        // A name of only spaces trims to empty and leaves "选手2" unchanged.
        assertEquals("选手2", rename(activity, "   "));
        assertEquals("选手2", activity.players.get(1).name);
    }

    @Test
    public void removeRenumbersTheRest() {
        MainActivity activity = HomeTest.launch();
        // A third player is added first; the test expects the second row's remove button to then
        // be usable.
        activity.findViewById(R.id.add_player_button).performClick();
        shadowOf(getMainLooper()).idle();
        row(activity, 1).removeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("选手2已移除", snackbar(activity));
        PlayerState first = activity.players.get(0);
        PlayerState second = activity.players.get(1);
        assertEquals(2, activity.players.size());
        // After removing the second player, the third moves to id 2 and takes color index 1 and
        // the female icon, but keeps its name "选手3".
        assertEquals(Arrays.asList("选手1", 1, MainActivity.PLAYER_COLORS[0], R.drawable.male),
                Arrays.asList(first.name, first.id, first.color, first.icon));
        assertEquals(Arrays.asList("选手3", 2, MainActivity.PLAYER_COLORS[1], R.drawable.female),
                Arrays.asList(second.name, second.id, second.color, second.icon));
        // deviceManager.states.get(2) returns the moved player, so that lookup follows the new id.
        assertEquals(second, activity.deviceManager.states.get(2));
        assertEquals("02", row(activity, 1).numberText.getText().toString());
        // With only two players left, the remove button is hidden again.
        assertEquals(View.GONE, row(activity, 1).removeButton.getVisibility());
    }

    @Test
    public void twoPlayersCannotBeRemoved() {
        MainActivity activity = HomeTest.launch();
        assertEquals(View.GONE, row(activity, 1).removeButton.getVisibility());
        // performClick runs the listener even though the button is gone. The listener refuses with
        // a snackbar and opens no dialog.
        row(activity, 1).removeButton.performClick();
        assertEquals("至少需要保留 2 名选手", snackbar(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, activity.players.size());
    }
}
