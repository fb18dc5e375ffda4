/*
 * Calls a MainActivity method when run: kind 0 calls preloadOnMain and any other kind calls
 * showHomePage, so callers can post either action to a Handler.
 */
package app.websocket;

import com.prisaro.mindarena.MainActivity;

public final class MainActivityTask implements Runnable {

    public final int kind;

    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.preloadOnMain();
                return;
            default:
                this.activity.showHomePage();
                return;
        }
    }
}
