// Stands for androidx.activity.Cancellable (package-private in the served activity 1.0.0).
package back;

public interface Cancellable {
    void cancel();
}
