package androidx.activity;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.F_2;

import back.BackCallback;
import collections.IndexedDeque;
import com.prisaro.mindarena.MainActivity;
import runtime.Checks;

import java.util.Iterator;
import java.util.ListIterator;

public final class w_2 {
    public BackCallback c;
    public boolean f;
    public boolean g;
    public OnBackInvokedCallback d;
    public OnBackInvokedDispatcher e;

    public final IndexedDeque b;

    public final Runnable a;

    public w_2(Runnable fallback) {
        this.a = fallback;
        this.b = new IndexedDeque();
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT >= 34) {
                this.d = t_2.a.a(new o_2(this, 0), new o_2(this, 1), new p_2(this, 0), new p_2(this, 1));
            } else {
                this.d = r_2.a.a(new p_2(this, 2));
            }
        }
    }

    public final void a(androidx.lifecycle.r_2 owner, BackCallback onBackPressedCallback) {
        Checks.requireParameter(onBackPressedCallback, "onBackPressedCallback");
        androidx.lifecycle.t_2 lifecycle = owner.e();
        if (lifecycle.c == androidx.lifecycle.m_2.DESTROYED) {
            return;
        }
        onBackPressedCallback.cancellables.add(new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback));
        d();
        onBackPressedCallback.enabledChangedCallback = new v_2(0, this, w_2.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 0);
    }

    public final c_2 addCancellableCallback(BackCallback onBackPressedCallback) {
        this.b.add(onBackPressedCallback);
        u_2 cancellable = new u_2(this, onBackPressedCallback);
        onBackPressedCallback.cancellables.add(cancellable);
        d();
        onBackPressedCallback.enabledChangedCallback = new v_2(0, this, w_2.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 1);
        return cancellable;
    }

    public final void setOnBackInvokedDispatcher(OnBackInvokedDispatcher invoker) {
        this.e = invoker;
        c(this.g);
    }

    public final void b() {
        Object obj;
        IndexedDeque callbacks = this.b;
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
        this.c = null;
        if (callback != null) {
            // kind 0 は MainActivity、それ以外は F_2 のコールバック。
            switch (callback.kind) {
                case 0: {
                    MainActivity activity = (MainActivity) callback.owner;
                    if (activity.gameView != null) {
                        activity.showHomePage();
                        break;
                    }
                    activity.moveTaskToBack(true);
                    break;
                }
                default: {
                    F_2 fragments = (F_2) callback.owner;
                    fragments.y(true);
                    if (fragments.h.enabled) {
                        fragments.M();
                        break;
                    }
                    fragments.g.b();
                    break;
                }
            }
            return;
        }
        this.a.run();
    }

    public final void c(boolean register) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.e;
        OnBackInvokedCallback onBackInvokedCallback = this.d;
        if (onBackInvokedDispatcher == null || onBackInvokedCallback == null) {
            return;
        }
        if (register && !this.f) {
            r_2.a.b(onBackInvokedDispatcher, 0, onBackInvokedCallback);
            this.f = true;
            return;
        }
        if (register || !this.f) {
            return;
        }
        r_2.a.c(onBackInvokedDispatcher, onBackInvokedCallback);
        this.f = false;
    }

    // 有効なコールバックの有無が変わったときだけシステム側の登録を切り替える。
    public final void d() {
        boolean hadEnabled = this.g;
        IndexedDeque callbacks = this.b;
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
        this.g = hasEnabled;
        if (hasEnabled != hadEnabled && Build.VERSION.SDK_INT >= 33) {
            c(hasEnabled);
        }
    }
}
