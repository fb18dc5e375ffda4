package ui;

import back.BackCallback;

import com.prisaro.mindarena.MainActivity;

// Back key of MainActivity (kind 0): OnBackPressedDispatcher.onBackPressed() leaves the game page, or moves the task back on home.
public final class HomeBackCallback extends BackCallback {

    public HomeBackCallback(MainActivity activity) {
        super(true, 0, activity);
    }
}
