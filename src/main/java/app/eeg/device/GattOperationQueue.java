/*
 * Runs queued GATT operations one at a time. An entry becomes current, and if its condition
 * returns true it stays current until completeOperation is called with the same operation, which
 * frees the slot and drains the next entry. When the condition returns false, the entry is dropped
 * and its action runs. Nothing runs while active is false, and the draining flag makes a nested
 * drain return at once, for example from an action that enqueues.
 */
package app.eeg.device;

import java.util.ArrayDeque;

/**
 * GATT操作を直列化するための単純なキュー。
 */
public final class GattOperationQueue {
    public final ArrayDeque pending = new ArrayDeque();
    public QueuedOperation current;
    public boolean active;
    public boolean draining;

    public synchronized void enqueueFirst(GattOperation operation, OperationCondition condition, Runnable action) {
        pending.addFirst(new QueuedOperation(operation, condition, action));
        drainQueue();
    }

    public synchronized void enqueue(GattOperation operation, OperationCondition condition, Runnable action) {
        pending.addLast(new QueuedOperation(operation, condition, action));
        drainQueue();
    }

    public synchronized void completeOperation(GattOperation operation) {
        // Completion for any operation other than the current one is ignored, so a late or
        // duplicate callback cannot release another operation's slot.
        if (current == null || current.operation != operation) {
            return;
        }
        current = null;
        drainQueue();
    }

    /**
     * Leaves active unchanged and does not drain, so new work waits for the next enqueue or
     * completion.
     */
    public void clear() {
        pending.clear();
        current = null;
    }

    /**
     * The synchronized enqueue and completion methods hold the lock when they call this.
     */
    public void drainQueue() {
        if (draining || !active || current != null) {
            return;
        }
        draining = true;
        try {
            while (active && current == null && !pending.isEmpty()) {
                QueuedOperation queued = (QueuedOperation) pending.removeFirst();
                current = queued;
                // 開始できた操作は completeOperation まで current のまま待つ。
                if (queued.condition.canRun() && current == queued) {
                    return;
                }
                // 開始できなかった操作は外して action を呼び、次へ進む。
                if (current == queued) {
                    current = null;
                    queued.action.run();
                }
            }
        } finally {
            draining = false;
        }
    }
}
