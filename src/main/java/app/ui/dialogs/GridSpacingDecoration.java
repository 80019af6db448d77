/*
 * Spaces a two-column RecyclerView grid: with s as 5 dp in pixels, the left column gets s on its
 * right and the right column s on its left, giving a 2s gap between columns and none at the outer
 * edges; every row after the first gets a 2s top margin.
 */
package app.ui.dialogs;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 动态设置GridView间距
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    // 列数，这个Decoration是针对网格的，所以必须要得到有多少列
    public final int spanCount = 2;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)      {
        int spacing = GridSpacingDecoration.dpToPx(view, 5);
        // 当前item在第几列
        int column = parent.getChildAdapterPosition(view) % this.spanCount;
        switch (column) {
            case 0:
                outRect.left = 0;
                outRect.right = spacing;
                break;
            case 1:
                outRect.left = spacing;
                outRect.right = 0;
                break;
            default:
        }


        // 第一行以外的item添加上间距
        if (parent.getChildAdapterPosition(view) > 1) {
            outRect.top = 2 * spacing;
        }
    }

    public static final int dpToPx(View view, int dp) {
        // Rounds to the nearest pixel: at density 2.75, 5 dp is 13.75 + 0.5 = 14.25, cast to 14.
        return (int)(dp * view.getResources().getDisplayMetrics().density + 0.5F);
    }
}
