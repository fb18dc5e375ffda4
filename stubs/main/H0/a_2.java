// Stands for Material's MaterialDividerItemDecoration (vertical list), which Material 1.2.1 does
// not have: a line under each row, a drawable tinted with colour c, b px thick, inset e at the
// start and f at the end.
package H0;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class a_2 extends RecyclerView.ItemDecoration {
    public final Drawable a = new ShapeDrawable();
    public int b;
    public int c;
    public int e;
    public int f;
    private final Rect bounds = new Rect();

    public a_2(Context context) {
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + e;
        int right = parent.getWidth() - parent.getPaddingRight() - f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            a.setBounds(left, bottom - b, right, bottom);
            a.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, b);
    }
}
