/*
 * Sets per-item offsets for a grid so columns share spacing evenly, reading the span count from
 * the current GridLayoutManager on each call and treating any other manager as one column. With
 * includeEdge the outer edges get full spacing and every row gets bottom spacing; without it only
 * the gaps between items are spaced.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：列数取自当前的 GridLayoutManager，所以换列数后仍然均分。
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        // An item being removed reports NO_POSITION (-1) and keeps whatever offsets outRect
        // already had.
        if (position < 0) {
            return;
        }
        // Each item is assumed to take one column, so position 5 with 3 spans lands in column 2.
        int column = position % spanCount;
        if (includeEdge) {
            // Spacing 12 with 3 columns gives left/right 12/4, 8/8 and 4/12, so each outer edge
            // and each gap adds up to 12.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // Spacing 12 with 3 columns gives left/right 0/8, 4/4 and 8/0, so the outer edges get
            // nothing and each gap adds up to 12.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
