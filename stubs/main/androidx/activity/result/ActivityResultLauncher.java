// Stands for androidx.activity.result.ActivityResultLauncher (not in the served activity 1.0.0).
package androidx.activity.result;

import android.app.Activity;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * launch() starts the contract under the request code fixed at registration.
 */
public final class ActivityResultLauncher {
    public final Activity activity;
    public final int requestCode;
    public final ActivityResultContract contract;
    public final ActivityResultCallback callback;

    public ActivityResultLauncher(Activity activity, int requestCode, ActivityResultContract contract, ActivityResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public final void launch(Object input) {
        contract.launch(activity, input, requestCode);
    }
}
