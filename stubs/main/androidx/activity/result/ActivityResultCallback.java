// Stands for androidx.activity.result.ActivityResultCallback (not in the served activity 1.0.0).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
