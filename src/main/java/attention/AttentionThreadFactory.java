/*
 * Creates the worker thread for the attention executor, named and marked as a daemon thread.
 */
package attention;

import java.util.concurrent.ThreadFactory;

public final class AttentionThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "zytw-attention");
        thread.setDaemon(true);
        return thread;
    }
}
