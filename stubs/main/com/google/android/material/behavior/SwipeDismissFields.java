// Stands for SwipeDismissBehavior's package-private swipeDirection, which its accessibility dismiss
// command (merged into MultiCallback) reads, and viewDragHelper, which its SettleRunnable
// (DispatchRunnable kind 3) reads.
package com.google.android.material.behavior;

import androidx.customview.widget.ViewDragHelper;

public final class SwipeDismissFields {
    public static int swipeDirection(SwipeDismissBehavior behavior) {
        return behavior.swipeDirection;
    }

    public static ViewDragHelper viewDragHelper(SwipeDismissBehavior behavior) {
        return behavior.viewDragHelper;
    }
}
