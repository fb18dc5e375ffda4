// Stands for ActivityResultContracts.RequestMultiplePermissions (kind 1: input String[], result
// Map<String, Boolean>) and StartActivityForResult (kind 2: input Intent, result
// Instrumentation.ActivityResult), which R8 merged into one class.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

public final class B_2 {
    public final int kind;

    public B_2(int kind) {
        this.kind = kind;
    }

    // Starts the request; the activity hands the answer back under requestCode.
    public final void a(Activity activity, Object input, int requestCode) {
        if (kind == 1) {
            activity.requestPermissions((String[]) input, requestCode);
        } else {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }
}
