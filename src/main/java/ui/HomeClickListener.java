package ui;

import android.view.View;

import com.prisaro.mindarena.MainActivity;

/**
 * 首页点击：0 添加选手，1 开始游戏，2 点击首页空白处。
 */
public final class HomeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public HomeClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.addPlayer();
                // Every row rebinds, because the remove buttons show only above two players.
                activity.adapter.notifyDataSetChanged();
                activity.updateListHeight();
                activity.refreshStatus();
                activity.syncPlayers();
                return;
            case 1:
                activity.startGame();
                return;
            default:
                // A tap on the page hides the system bars again if a swipe brought them back.
                activity.enterImmersiveMode();
                return;
        }
    }
}
