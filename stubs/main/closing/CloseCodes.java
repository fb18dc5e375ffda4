// Stands for AndroidX fragment SpecialEffectsController.Operation.State.applyState(view).
package closing;

import android.view.View;
import android.view.ViewGroup;

public final class CloseCodes {
    public static void logClose(View view, int state) {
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
