package app.handlers;

import com.prisaro.mindarena.MainActivity;

import player.PlayerState;

/**
 * The player the device picker connects for.
 */
public final class PlayerDialogHandler {
    public final MainActivity activity;
    public final PlayerState player;

    /** Kind 9 is the only kind built; flag is unused. */
    public PlayerDialogHandler(MainActivity activity, PlayerState player, int kind, boolean flag) {
        this.activity = activity;
        this.player = player;
    }
}
