package app.coroutine;

import app.intrinsics.Checks;
import app.job.DelayedTask;
import app.job.DelayedTaskHeap;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Binary min-heap in an array; each node's index field mirrors its slot so removeAt can find it.
 * Size goes through an atomic updater, but insert and removeAt are multi-step and callers must
 * serialize them.
 */
public class TaskHeap {
    public static final AtomicIntegerFieldUpdater sizeUpdater = AtomicIntegerFieldUpdater.newUpdater(TaskHeap.class, "_size$volatile");
    private volatile int _size$volatile;
    public DelayedTask[] heap;

    /**
     * The array starts at 4 slots and doubles when full: 4, 8, 16.
     */
    public final void insert(DelayedTask node) {
        node.setHeap((DelayedTaskHeap) this);
        DelayedTask[] nodeArr = this.heap;
        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = sizeUpdater;
        if (nodeArr == null) {
            nodeArr = new DelayedTask[4];
            this.heap = nodeArr;
        } else if (atomicIntegerFieldUpdater.get(this) >= nodeArr.length) {
            Object[] copyOf = Arrays.copyOf(nodeArr, atomicIntegerFieldUpdater.get(this) * 2);
            Checks.checkExpressionNotNull(copyOf, "copyOf(...)");
            nodeArr = (DelayedTask[]) copyOf;
            this.heap = nodeArr;
        }
        // The new node takes the first free slot, then moves up while smaller than its parent.
        int index = atomicIntegerFieldUpdater.get(this);
        atomicIntegerFieldUpdater.set(this, index + 1);
        nodeArr[index] = node;
        node.index = index;
        siftUp(index);
    }

    /**
     * index must be below the size. The last node fills the gap and heap order is restored; the
     * removed node comes back detached, with index -1.
     */
    public final DelayedTask removeAt(int index) {
        DelayedTask[] nodeArr = this.heap;
        Checks.checkNotNull(nodeArr);
        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = sizeUpdater;
        atomicIntegerFieldUpdater.set(this, atomicIntegerFieldUpdater.get(this) - 1);
        reorder:
        if (index < atomicIntegerFieldUpdater.get(this)) {
            // The target now sits at the old last slot, past the new size, and is cleared below.
            swap(index, atomicIntegerFieldUpdater.get(this));
            // The moved node either rises, when smaller than its parent, or sinks; it never needs
            // both.
            int parent = (index - 1) / 2;
            if (index > 0) {
                DelayedTask node = nodeArr[index];
                Checks.checkNotNull(node);
                DelayedTask parentNode = nodeArr[parent];
                Checks.checkNotNull(parentNode);
                if (node.compareTo(parentNode) < 0) {
                    swap(index, parent);
                    siftUp(parent);
                    break reorder;
                }
            }
            // Sift the moved node down until both children are not smaller.
            while (true) {
                int child = (index * 2) + 1;
                if (child >= atomicIntegerFieldUpdater.get(this)) {
                    break;
                }
                DelayedTask[] nodeArr2 = this.heap;
                Checks.checkNotNull(nodeArr2);
                int right = child + 1;
                if (right < atomicIntegerFieldUpdater.get(this)) {
                    DelayedTask rightNode = nodeArr2[right];
                    Checks.checkNotNull(rightNode);
                    DelayedTask leftNode = nodeArr2[child];
                    Checks.checkNotNull(leftNode);
                    if (rightNode.compareTo(leftNode) < 0) {
                        child = right;
                    }
                }
                DelayedTask current = nodeArr2[index];
                Checks.checkNotNull(current);
                DelayedTask childNode = nodeArr2[child];
                Checks.checkNotNull(childNode);
                // Ties stop the descent, so equal keys are never swapped.
                if (current.compareTo(childNode) <= 0) {
                    break;
                }
                swap(index, child);
                index = child;
            }
        }
        // This slot holds the removed node whether it was swapped there or was already last.
        DelayedTask removed = nodeArr[atomicIntegerFieldUpdater.get(this)];
        Checks.checkNotNull(removed);
        removed.setHeap(null);
        removed.index = -1;
        nodeArr[atomicIntegerFieldUpdater.get(this)] = null;
        return removed;
    }

    public final void siftUp(int index) {
        while (index > 0) {
            DelayedTask[] nodeArr = this.heap;
            Checks.checkNotNull(nodeArr);
            int parent = (index - 1) / 2;
            Comparable parentNode = nodeArr[parent];
            Checks.checkNotNull(parentNode);
            DelayedTask node = nodeArr[index];
            Checks.checkNotNull(node);
            // Equal keys stop here too, keeping their order.
            if (parentNode.compareTo(node) <= 0) {
                return;
            }
            swap(index, parent);
            index = parent;
        }
    }

    public final void swap(int first, int second) {
        DelayedTask[] nodeArr = this.heap;
        Checks.checkNotNull(nodeArr);
        DelayedTask node = nodeArr[second];
        Checks.checkNotNull(node);
        DelayedTask node2 = nodeArr[first];
        Checks.checkNotNull(node2);
        nodeArr[first] = node;
        nodeArr[second] = node2;
        // Index fields move with the nodes, or removeAt would hit the wrong slot.
        node.index = first;
        node2.index = second;
    }
}
