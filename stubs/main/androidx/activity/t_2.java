// Stands for OnBackPressedDispatcher.Api34Impl: an OnBackAnimationCallback that hands the gesture to
// the dispatcher's lambdas.
package androidx.activity;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

public final class t_2 {
    public static final t_2 a = new t_2();

    public final OnBackInvokedCallback a(o_2 onBackStarted, o_2 onBackProgressed, p_2 onBackInvoked, p_2 onBackCancelled) {
        return new OnBackAnimationCallback() {
            @Override
            public void onBackStarted(BackEvent backEvent) {
                onBackStarted.a(backEvent);
            }

            @Override
            public void onBackProgressed(BackEvent backEvent) {
                onBackProgressed.a(backEvent);
            }

            @Override
            public void onBackInvoked() {
                onBackInvoked.call();
            }

            @Override
            public void onBackCancelled() {
                onBackCancelled.call();
            }
        };
    }
}
