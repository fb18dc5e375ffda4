package app.analysis.filter;

import N.T_2;

import O.r_2;

import android.os.ConditionVariable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.y_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import k.E_2;
import k.k_2;
import k.m_2;
import k.o_2;
import k.x_2;

import l.E0_2;
import l.U0_2;
import l.X_2;

import q1.n_2;

/**
 * Behaviour depends on kind and on the type target holds. Each method casts target to the type its
 * callers supplied.
 */
public class MultiCallback implements i1.b_2, E0_2, x_2, k_2, X_2, r_2 {
    public final int kind;
    public Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a(m_2 menu, boolean allMenusAreClosing) {
        if (menu instanceof E_2) {
            ((E_2) menu).z.k().c(false);
        }
        x_2 callback = ((l.k_2) this.target).e;
        if (callback != null) {
            callback.a(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean b(View child) {
        boolean isRtl;
        boolean toLeft;
        int width;
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        if (swipeDismissBehavior.r(child)) {
            // 1 is View.LAYOUT_DIRECTION_RTL.
            if (child.getLayoutDirection() == 1) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            int swipeDirection = swipeDismissBehavior.e;
            // Moves left for direction 0 in a right-to-left layout or direction 1 in a
            // left-to-right one; otherwise moves right.
            if ((swipeDirection != 0 || !isRtl) && (swipeDirection != 1 || isRtl)) {
                toLeft = false;
            } else {
                toLeft = true;
            }
            if (toLeft) {
                width = -child.getWidth();
            } else {
                width = child.getWidth();
            }
            // loads the view helper class
            WeakHashMap viewMap = T_2.a;
            // The view is shifted a full width and made fully transparent before the listener is
            // told.
            child.offsetLeftAndRight(width);
            child.setAlpha(0.0f);
            T0.e_2 listener = swipeDismissBehavior.b;
            if (listener != null) {
                listener.a(child);
            }
            return true;
        }
        return false;
    }

    @Override
    public void c(m_2 menu, o_2 menuItem) {
        k.f_2 next;
        k.g_2 popup = (k.g_2) this.target;
        // A null token removes every pending callback and message on this handler.
        popup.f.removeCallbacksAndMessages(null);
        ArrayList entries = popup.h;
        int size = entries.size();
        int found = -1;
        int index = 0;
        // Linear search for the entry whose menu matches; found stays -1 when none does.
        while (true) {
            if (index < size) {
                if (menu == ((k.f_2) entries.get(index)).b) {
                    found = index;
                    break;
                }
                index++;
            } else {
                break;
            }
        }
        if (found == -1) {
            return;
        }
        int nextIndex = found + 1;
        if (nextIndex < entries.size()) {
            next = (k.f_2) entries.get(nextIndex);
        } else {
            next = null;
        }
        // Posted with menu as its token, so f() for the same menu cancels it within the 200 ms
        // delay.
        popup.f.postAtTime(new k.e_2(this, next, menuItem, menu), menu, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public void d(v1.b_2 response) {
        switch (this.kind) {
            case 1:
                H1.f_2 resultHolder = (H1.f_2) this.target;
                // The result is stored before open() releases any waiting thread.
                resultHolder.a = response;
                ((ConditionVariable) resultHolder.c).open();
                return;
            case 9:
                w1.a_2 bootloaderInfo = (w1.a_2) response;
                g2.b_2 logger = n_2.c;
                H1.f_2 holder = (H1.f_2) this.target;
                int mode = bootloaderInfo.mode;
                String modeName;
                switch (mode) {
                    case 0:
                        modeName = "Single App";
                        break;
                    case 1:
                        modeName = "Swap Scratch";
                        break;
                    case 2:
                        modeName = "Overwrite-only";
                        break;
                    case 3:
                        modeName = "Swap Without Scratch";
                        break;
                    case 4:
                        modeName = "Direct XIP Without Revert";
                        break;
                    case 5:
                        modeName = "Direct XIP With Revert";
                        break;
                    case 6:
                        modeName = "RAM Loader";
                        break;
                    case 7:
                        modeName = "Firmware Loader";
                        break;
                    default:
                        modeName = D.c_2.i("Unknown (", mode, ")");
                        break;
                }
                logger.e(modeName, bootloaderInfo.noDowngrade);
                n_2 manager = (n_2) holder.c;
                A1.a_2 upgrade = (A1.a_2) holder.b;
                int bootMode = bootloaderInfo.mode;
                // Flags by mode: the first is true for 4, 5 and 7, the second is false for 4 and
                // 7, and the third is true only for 7. Mode 5 gives (true, true, false).
                n_2.f(manager, upgrade, bootMode == 4 || bootMode == 5 || bootMode == 7,
                        bootMode != 4 && bootMode != 7, bootMode == 7);
                return;
            default:
                v1.b_2 errorResponse = (y1.b_2) response;
                u1.d uploader = (u1.d) this.target;
                int rc = errorResponse.rc;
                if (rc == 0) {
                    throw null;
                }
                u1.d.g.f(rc, "Upload failed: {}");
                new r1.b_2(D.c_2.d(errorResponse.rc));
                u1.d.d(uploader);
                return;
        }
    }

    @Override
    public void e(r1.c_2 exception) {
        switch (this.kind) {
            case 1:
                H1.f_2 resultHolder = (H1.f_2) this.target;
                resultHolder.b = exception;
                ((ConditionVariable) resultHolder.c).open();
                return;
            case 9:
                H1.f_2 holder = (H1.f_2) this.target;
                // These are the same flags that any mode other than 4, 5 or 7 produces.
                n_2.f((n_2) holder.c, (A1.a_2) holder.b, false, true, false);
                return;
            default:
                if (exception instanceof r1.a_2) {
                    r1.a_2 errorException = (r1.a_2) exception;
                    int requested = errorException.a;
                    i1.a_2 uploader = (u1.d) this.target;
                    int current = uploader.c;
                    // A value equal to the current one is lowered by one before the restart
                    // request.
                    if (current == requested) {
                        requested--;
                    }
                    if (uploader.c(requested)) {
                        synchronized ((u1.d) this.target) {
                            u1.d.g.d("Could not restart upload: image data or callback is null!");
                        }
                        return;
                    }
                }
                u1.d.d((u1.d) this.target);
                return;
        }
    }

    @Override
    public void f(m_2 menu, MenuItem menuItem) {
        ((k.g_2) this.target).f.removeCallbacksAndMessages(menu);
    }

    @Override
    public boolean h(m_2 subMenu) {
        l.k_2 presenter = (l.k_2) this.target;
        // A submenu equal to the presenter's own menu is not forwarded and reports false.
        if (subMenu == presenter.c) {
            return false;
        }
        // the submenu must have an item
        ((E_2) subMenu).A.getClass();
        x_2 callback = presenter.e;
        return callback != null && callback.h(subMenu);
    }

    @Override
    public boolean i(m_2 menu, MenuItem menuItem) {
        l.n_2 listener = ((ActionMenuView) this.target).z;
        if (listener != null) {
            U0_2 toolbarListener = (U0_2) listener;
            // The copy-on-write list is iterated over a snapshot. The first entry whose o()
            // returns true ends the loop with true.
            for (y_2 entry : (CopyOnWriteArrayList<y_2>) toolbarListener.a.G.b) {
                if (entry.a.o()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void l(m_2 menu) {
        U0_2 listener = ((ActionMenuView) this.target).u;
        if (listener != null) {
            listener.l(menu);
        }
    }

    public MultiCallback(int kind) {
        this.kind = kind;
        // Kinds other than 8 and 10 leave target null until it is set.
        switch (kind) {
            case 8:
                this.target = new ArrayList(4);
                return;
            case 10:
                // Access order: iteration runs from the least to the most recently accessed entry.
                this.target = new LinkedHashMap(0, 0.75f, true);
                return;
            default:
                return;
        }
    }

    public boolean appendChunk(A.b_2 collector, byte[] chunk, int position) {
        ByteArrayOutputStream buffer = (ByteArrayOutputStream) collector.b;
        if (chunk != null) {
            int length = chunk.length;
            if (chunk.length >= 0) {
                buffer.write(chunk, 0, Math.min(chunk.length, length));
            }
        }
        // Only the first chunk sets the expected total. Later chunks rely on target already
        // holding that Integer.
        if (position == 0) {
            if (chunk == null) {
                // A null first chunk ends collection at once.
                return true;
            }
            try {
                // loads the response class
                g2.b_2 responseLogger = v1.b_2.b;
                // Fewer than 8 bytes cannot hold the header.
                if (chunk.length < 8) {
                    throw new IOException("Invalid VelmeRixHeader");
                }
                int payloadLength = i1.c_2.a(chunk).d;
                // Payloads over 2500 bytes are rejected, so the largest expected total is 2508.
                if (payloadLength > 2500) {
                    throw new IOException("Invalid VelmeRixHeader");
                }
                // expected total size: 8-byte header plus payload
                this.target = Integer.valueOf(payloadLength + 8);
            } catch (IOException e) {
                // A bad header ends collection by returning true, just as a complete message does.
                return true;
            }
        }
        // Complete only when the buffered bytes exactly equal the expected total, for example 108
        // for a 100-byte payload.
        if (buffer.size() == ((Integer) this.target).intValue()) {
            return true;
        }
        return false;
    }

    @Override
    public void g(int state) {
    }

    @Override
    public void j(int position) {
    }

    @Override
    public void k(int position, float positionOffset) {
    }
}
