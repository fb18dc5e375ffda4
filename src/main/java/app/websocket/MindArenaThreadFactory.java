/*
 * Makes daemon threads named "mindarena-websocket-send", so queued send work never keeps the
 * process alive.
 */
package app.websocket;

import java.util.concurrent.ThreadFactory;

public final class MindArenaThreadFactory implements ThreadFactory {
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "mindarena-websocket-send");
        thread.setDaemon(true);
        return thread;
    }
}
