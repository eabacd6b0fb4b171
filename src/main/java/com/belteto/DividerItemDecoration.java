/*
 * Reads the theme's list divider once when constructed and, on each RecyclerView draw pass, paints
 * it as a strip under every attached child. Because onDraw runs before the item views are drawn,
 * the strip sits beneath the rows.
 */
package com.belteto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the theme's list divider under each row of a RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Taken from android.R.attr.listDivider; its intrinsic height sets how thick each strip is.
     */
    private final Drawable mDivider;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // Index 0 in the TypedArray matches the one attribute asked for; recycle gives the array
        // back once the drawable is read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The strip spans the parent inside its horizontal padding, e.g. width 1080 with 16
        // padding on each side gives left 16 and right 1064.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip starts below the child's bottom margin, so it fills the gap the margin
            // leaves; only attached children are visited.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
