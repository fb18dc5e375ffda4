// Stands for ComponentActivity's androidx.activity.result.ActivityResultRegistry (not in the served
// activity 1.0.0): c = register; each launcher's request code is its place in the list, and the
// activity hands each answer to a() under that code.
package androidx.activity.result;

import android.app.Activity;

import androidx.fragment.app.B_2;
import androidx.lifecycle.r_2;

import java.util.ArrayList;

public final class ActivityResultRegistry {
    public final Activity a;
    public final ArrayList<c_2> b = new ArrayList<>();

    public ActivityResultRegistry(Activity activity) {
        this.a = activity;
    }

    public final c_2 c(String key, r_2 lifecycleOwner, B_2 contract, ActivityResultCallback callback) {
        c_2 launcher = new c_2(a, b.size(), contract, callback);
        b.add(launcher);
        return launcher;
    }

    public final boolean a(int requestCode, Object result) {
        if (requestCode < 0 || requestCode >= b.size()) {
            return false;
        }
        b.get(requestCode).d.onActivityResult(result);
        return true;
    }
}
