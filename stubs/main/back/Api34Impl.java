// Stands for OnBackPressedDispatcher.Api34Impl: an OnBackAnimationCallback that hands the gesture to
// the dispatcher's lambdas.
package back;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

public final class Api34Impl {
    public static final Api34Impl INSTANCE = new Api34Impl();

    /**
     * Hands the platform BackEvent on unwrapped, where AndroidX first wraps it in a
     * BackEventCompat.
     */
    public final OnBackInvokedCallback createOnBackAnimationCallback(BackEventHandler onBackStarted, BackEventHandler onBackProgressed,
            BackActionHandler onBackInvoked, BackActionHandler onBackCancelled) {
        return new OnBackAnimationCallback() {
            @Override
            public void onBackStarted(BackEvent backEvent) {
                onBackStarted.invoke(backEvent);
            }

            @Override
            public void onBackProgressed(BackEvent backEvent) {
                onBackProgressed.invoke(backEvent);
            }

            @Override
            public void onBackInvoked() {
                onBackInvoked.invoke();
            }

            @Override
            public void onBackCancelled() {
                onBackCancelled.invoke();
            }
        };
    }
}
