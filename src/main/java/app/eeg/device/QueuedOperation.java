/*
 * Pairs a GATT operation with the condition that decides whether it starts and the action run when
 * it does not; completion is matched by the operation reference.
 */
package app.eeg.device;

public final class QueuedOperation {
    public final GattOperation operation;
    public final OperationCondition condition;
    public final Runnable action;

    public QueuedOperation(GattOperation operation, OperationCondition condition, Runnable action) {
        this.operation = operation;
        this.condition = condition;
        this.action = action;
    }
}
