// Stands for androidx.activity.Cancellable.
package androidx.activity;

public interface c_2 {
    void cancel();
}
