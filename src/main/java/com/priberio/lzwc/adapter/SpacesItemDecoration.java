/*
 * Adds even spacing around RecyclerView items: each item gets left, right and bottom space, and
 * only the first item also gets top space, so neighbors are separated by one gap instead of two.
 */
package com.priberio.lzwc.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // With space 8, item 0 gets 8 above it and item 1 gets 0, so the gap between them is item
        // 0's bottom 8; a view with no adapter position also gets 0.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }else{
            outRect.top = 0;
        }
    }
}
