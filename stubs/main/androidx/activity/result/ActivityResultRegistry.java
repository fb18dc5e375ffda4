// Stands for ComponentActivity's androidx.activity.result.ActivityResultRegistry (not in the served
// activity 1.0.0): each launcher's request code is its place in the list, and the activity hands each
// answer to dispatchResult() under that code.
package androidx.activity.result;

import android.app.Activity;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public final class ActivityResultRegistry {
    public final Activity activity;
    public final ArrayList<ActivityResultLauncher> launchers = new ArrayList<>();

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public final ActivityResultLauncher register(String key, LifecycleOwner lifecycleOwner, ActivityResultContract contract, ActivityResultCallback callback) {
        ActivityResultLauncher launcher = new ActivityResultLauncher(activity, launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    public final boolean dispatchResult(int requestCode, Object result) {
        if (requestCode < 0 || requestCode >= launchers.size()) {
            return false;
        }
        launchers.get(requestCode).callback.onActivityResult(result);
        return true;
    }
}
