// Stands for androidx.activity.result.ActivityResultLauncher: b0 = launch(input).
package androidx.activity.result;

import android.app.Activity;

import androidx.fragment.app.B_2;

public final class c_2 {
    public final Activity a;
    public final int b;
    public final B_2 c;
    public final ActivityResultCallback d;

    public c_2(Activity activity, int requestCode, B_2 contract, ActivityResultCallback callback) {
        this.a = activity;
        this.b = requestCode;
        this.c = contract;
        this.d = callback;
    }

    public final void b0(Object input) {
        c.a(a, input, b);
    }
}
