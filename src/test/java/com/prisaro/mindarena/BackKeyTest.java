/*
 * Checks MainActivity's two-step back key: on the game page, back returns home; on home, back
 * moves the task to the back without finishing the activity.
 */
package com.prisaro.mindarena;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Back key (A10): the game page goes back home, home moves the task to the back. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    static void pressBack(MainActivity activity) {
        // Sends both the down and the up event, so the activity gets a full key press whichever
        // phase it handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backLeavesGameThenMovesTaskBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.start_game_button).performClick();

        pressBack(activity);
        // The first press clears gameView and puts pageView back as the container's first child,
        // leaving the task in front.
        assertNull(activity.gameView);
        assertSame(activity.pageView, activity.contentContainer.getChildAt(0));
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        pressBack(activity);
        // The second press, now on home, moves the task back. isFinishing stays false, so the
        // activity survives.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
