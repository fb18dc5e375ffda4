// Stands for androidx.lifecycle.LifecycleOwner as the back dispatcher calls it (getLifecycle() named e()).
package androidx.lifecycle;

public interface r_2 extends LifecycleOwner {
    t_2 e();
}
