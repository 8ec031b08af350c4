/*
 * Gives every RecyclerView item the same margin on all four sides. Neighbouring items therefore
 * sit two offsets apart, and the outer items sit one offset from the list's edge.
 */
package com.hiren.beet.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Leaves the same offset, in pixels, on every side of each item. */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    /**
     * In pixels, fixed at construction, so one instance serves every item.
     */
    private final int itemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
