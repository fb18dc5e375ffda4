// Stands for Material's MaterialDividerItemDecoration (vertical list), which Material 1.2.1 does
// not have: a line under each row, a drawable tinted with the divider colour, thickness px thick,
// inset at the start and the end.
package com.google.android.material.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class MaterialDividerItemDecoration extends RecyclerView.ItemDecoration {
    public final Drawable dividerDrawable = new ShapeDrawable();
    public int thickness;
    public int color;
    public int insetStart;
    public int insetEnd;
    private final Rect bounds = new Rect();

    public MaterialDividerItemDecoration(Context context) {
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + insetStart;
        int right = parent.getWidth() - parent.getPaddingRight() - insetEnd;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            dividerDrawable.setBounds(left, bottom - thickness, right, bottom);
            dividerDrawable.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, thickness);
    }
}
