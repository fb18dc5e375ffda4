/*
 * Checked when an entry reaches the head of the queue; true keeps it as the current operation.
 */
package app.eeg.device;

public interface OperationCondition {
    boolean canRun();
}
