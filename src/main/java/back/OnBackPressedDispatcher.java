/*
 * Routes back presses to the most recently added enabled BackCallback, falling back to the given
 * Runnable when none is enabled. Each add or cancel recounts the enabled callbacks. On API 33 and
 * later, that count decides whether the system OnBackInvokedCallback built in the constructor is
 * registered. Registration waits until setOnBackInvokedDispatcher supplies a dispatcher.
 */
package back;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.prisaro.mindarena.MainActivity;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.ListIterator;

public final class OnBackPressedDispatcher {
    public BackCallback inProgressCallback;
    /**
     * Tracks whether the system callback is registered, so registering and unregistering each
     * happen once per change.
     */
    public boolean backInvokedCallbackRegistered;
    public boolean hasEnabledCallbacks;
    public OnBackInvokedCallback onBackInvokedCallback;
    public OnBackInvokedDispatcher invokedDispatcher;

    /**
     * Kept in the order of addition; onBackPressed searches it from the end, so the latest enabled
     * callback wins.
     */
    public final ArrayDeque onBackPressedCallbacks;

    public final Runnable fallbackOnBackPressed;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallbackOnBackPressed = fallback;
        this.onBackPressedCallbacks = new ArrayDeque();
        // Below API 33 no system callback is made, so updateBackInvokedCallbackState returns at
        // once.
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT >= 34) {
                this.onBackInvokedCallback = Api34Impl.INSTANCE.createOnBackAnimationCallback(new BackEventHandler(this, 0), new BackEventHandler(this, 1), new BackActionHandler(this, 0), new BackActionHandler(this, 1));
            } else {
                this.onBackInvokedCallback = Api33Impl.INSTANCE.createOnBackInvokedCallback(new BackActionHandler(this, 2));
            }
        }
    }

    /**
     * A destroyed lifecycle makes this a no-op. Otherwise the callback gets a cancellable tied to
     * that lifecycle.
     */
    public final void addCallback(androidx.lifecycle.LifecycleOwner owner, BackCallback onBackPressedCallback) {
        Intrinsics.checkNotNullParameter(onBackPressedCallback, "onBackPressedCallback");
        androidx.lifecycle.Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED) {
            return;
        }
        onBackPressedCallback.cancellables.add(new LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback));
        updateEnabledCallbacks();
        onBackPressedCallback.enabledChangedCallback = new UpdateEnabledCallbacksReference(0, this, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 0);
    }

    public final Cancellable addCancellableCallback(BackCallback onBackPressedCallback) {
        this.onBackPressedCallbacks.add(onBackPressedCallback);
        OnBackPressedCancellable cancellable = new OnBackPressedCancellable(this, onBackPressedCallback);
        onBackPressedCallback.cancellables.add(cancellable);
        updateEnabledCallbacks();
        // The returned handle's cancel runs this hook, which re-runs updateEnabledCallbacks.
        onBackPressedCallback.enabledChangedCallback = new UpdateEnabledCallbacksReference(0, this, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 1);
        return cancellable;
    }

    /**
     * Uses the current hasEnabledCallbacks, so a dispatcher set after callbacks were added gets
     * the system callback at once.
     */
    public final void setOnBackInvokedDispatcher(OnBackInvokedDispatcher invoker) {
        this.invokedDispatcher = invoker;
        updateBackInvokedCallbackState(this.hasEnabledCallbacks);
    }

    /**
     * Example: with [A enabled, B disabled], B is skipped and A handles the press. With no enabled
     * callback, the fallback runs.
     */
    public final void onBackPressed() {
        Object obj;
        ArrayDeque callbacks = this.onBackPressedCallbacks;
        ListIterator listIterator = callbacks.listIterator(callbacks.size());
        while (true) {
            if (!listIterator.hasPrevious()) {
                obj = null;
                break;
            } else {
                obj = listIterator.previous();
                if (((BackCallback) obj).enabled) {
                    break;
                }
            }
        }
        BackCallback callback = (BackCallback) obj;
        this.inProgressCallback = null;
        if (callback != null) {
            // Kind 0 is MainActivity's callback; other kinds are FragmentManager's.
            switch (callback.kind) {
                case 0: {
                    MainActivity activity = (MainActivity) callback.owner;
                    // While a game view exists, back returns to the home page. Otherwise the task
                    // moves to the background without finishing the activity.
                    if (activity.gameView != null) {
                        activity.showHomePage();
                        break;
                    }
                    activity.moveTaskToBack(true);
                    break;
                }
                default: {
                    FragmentBackStack fragments = (FragmentBackStack) callback.owner;
                    // Pending fragment transactions run first, so the back stack and its
                    // callback's enabled state are current.
                    fragments.execPendingActions(true);
                    if (fragments.onBackPressedCallback.enabled) {
                        fragments.popBackStackImmediate();
                        break;
                    }
                    fragments.onBackPressedDispatcher.onBackPressed();
                    break;
                }
            }
            return;
        }
        this.fallbackOnBackPressed.run();
    }

    /**
     * Registers with priority 0 only when asked to register and not yet registered. Unregisters
     * only when asked to unregister while registered. Any other case, or a missing dispatcher or
     * system callback, changes nothing.
     */
    public final void updateBackInvokedCallbackState(boolean register) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.invokedDispatcher;
        OnBackInvokedCallback onBackInvokedCallback = this.onBackInvokedCallback;
        if (onBackInvokedDispatcher == null || onBackInvokedCallback == null) {
            return;
        }
        if (register && !this.backInvokedCallbackRegistered) {
            Api33Impl.INSTANCE.registerOnBackInvokedCallback(onBackInvokedDispatcher, 0, onBackInvokedCallback);
            this.backInvokedCallbackRegistered = true;
            return;
        }
        if (register || !this.backInvokedCallbackRegistered) {
            return;
        }
        Api33Impl.INSTANCE.unregisterOnBackInvokedCallback(onBackInvokedDispatcher, onBackInvokedCallback);
        this.backInvokedCallbackRegistered = false;
    }

    // 有効なコールバックの有無が変わったときだけシステム側の登録を切り替える。
    public final void updateEnabledCallbacks() {
        boolean hadEnabled = this.hasEnabledCallbacks;
        ArrayDeque callbacks = this.onBackPressedCallbacks;
        boolean hasEnabled = false;
        if (callbacks == null || !callbacks.isEmpty()) {
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                if (((BackCallback) iterator.next()).enabled) {
                    hasEnabled = true;
                    break;
                }
            }
        }
        // Example: going from no enabled callbacks to one flips this from false to true and
        // registers the system callback. Adding a second enabled callback changes nothing.
        this.hasEnabledCallbacks = hasEnabled;
        if (hasEnabled != hadEnabled && Build.VERSION.SDK_INT >= 33) {
            updateBackInvokedCallbackState(hasEnabled);
        }
    }
}
