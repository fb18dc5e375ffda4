package app.players;

import android.content.DialogInterface;
import android.widget.TextView;

import com.prisaro.mindarena.MainActivity;

import player.PlayerState;

/**
 * 修改选手名称弹窗的"保存"（kind 0）。
 */
public final class RenameClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final PlayerState player;
    public final TextView input;
    public final int kind;

    public RenameClickListener(MainActivity activity, PlayerState player, TextView input, int kind) {
        this.activity = activity;
        this.player = player;
        this.input = input;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Surrounding spaces are dropped; an empty name keeps the old one.
        String name = this.input.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        PlayerState player = this.player;
        player.name = name;
        // Rebinds the row, refreshes the counts and re-sends SESSION_CONFIG.
        this.activity.notifyPlayerChanged(player.id);
    }
}
