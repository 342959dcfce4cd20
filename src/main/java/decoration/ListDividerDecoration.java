/*
 * Reserves one pixel below each item in getItemOffsets, and onDraw paints a light gray line into
 * that gap.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项下方 1px 的分隔线
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public ListDividerDecoration(Context context) {
        paint.setColor(0xFFE0E0E0);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.bottom = 1;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are drawn, so the cost follows the visible rows; each line runs
        // from the child's left edge to its right edge, just under its bottom.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
