/*
 * ThreadFactory that names each new thread by kind and marks it as a daemon, so these threads do
 * not keep the process alive. Kind 1 and kind 2 get their own names, and every other kind, not
 * only 3, gets zytw-meditation.
 */
package threads;

import java.util.concurrent.ThreadFactory;

/**
 * Daemon threads named by kind: 1 activation report, 2 firmware check, 3 meditation analysis.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable task) {
        String name;
        switch (this.kind) {
            case 1:
                name = "zytw-activation";
                break;
            case 2:
                name = "zytw-firmware";
                break;
            default:
                name = "zytw-meditation";
                break;
        }
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }
}
