package app.eeg.link;

import java.util.concurrent.ExecutorService;

public abstract class PooledTask extends i1.a_2 {

    /**
     * Null until assigned after construction.
     */
    public ExecutorService executor;

    public PooledTask(int totalLength, i1.d config) {
        super(totalLength, config);
    }
}
