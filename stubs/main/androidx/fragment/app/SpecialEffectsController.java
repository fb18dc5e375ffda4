// Stands for AndroidX fragment SpecialEffectsController (fragment 1.3+; the served fragment is 1.1.0) as
// far as EegTask's kind 6 uses it: an Operation's final state (0 removed, 1 visible, 2 gone,
// 3 invisible) and fragment, and Operation.State.applyState(view).
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public abstract class SpecialEffectsController {
    public static final class Operation {
        public int finalState;
        public Fragment fragment;

        public static final class State {
            public static void applyState(View view, int state) {
                switch (state) {
                    case 0:
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        return;
                    case 1:
                        view.setVisibility(View.VISIBLE);
                        return;
                    case 2:
                        view.setVisibility(View.GONE);
                        return;
                    default:
                        view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
