package app.eeg.link;

/**
 * Pause, resume and cancel controls for a running task.
 */
public interface TaskControl {

    void cancel();                      // resume & quit

    void close();                       // suspend

    void open();                        // resume
}
