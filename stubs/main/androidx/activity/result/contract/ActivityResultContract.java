// Stands for ActivityResultContracts.RequestMultiplePermissions (kind 1: input String[], result
// Map<String, Boolean>) and StartActivityForResult (kind 2: input Intent, result
// Instrumentation.ActivityResult), which R8 merged into one class (not in the served activity 1.0.0).
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Intent;

public final class ActivityResultContract {
    public final int kind;

    public ActivityResultContract(int kind) {
        this.kind = kind;
    }

    // Starts the request; the activity hands the answer back under requestCode.
    public final void launch(Activity activity, Object input, int requestCode) {
        if (kind == 1) {
            activity.requestPermissions((String[]) input, requestCode);
        } else {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }
}
