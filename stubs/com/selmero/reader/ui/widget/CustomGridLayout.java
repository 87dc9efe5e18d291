// Stand-in for the host app's CustomGridLayout (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.reader.ui.adapter.BaseListAdapter;

import java.util.List;

/** A grid of equal-width columns whose cells are the views of a BaseListAdapter. */
public class CustomGridLayout<T> extends ViewGroup {
    private BaseListAdapter adapter;
    private int columnNumber = 1;
    private int hSpacing;
    private int vSpacing;

    public CustomGridLayout(Context context) {
        this(context, null);
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = Math.max(1, columnNumber);
        requestLayout();
    }

    public void setHSpacingPX(int hSpacing) {
        this.hSpacing = hSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int vSpacing) {
        this.vSpacing = vSpacing;
        requestLayout();
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void setData(List<T> data) {
        if (adapter == null) return;
        adapter.setData(data);
        // Cells are made anew: the adapter may choose another kind of cell for the item at a position.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellWidth(width);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int hSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height);
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), hSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (index % columnNumber == columnNumber - 1) {
                height += rowHeight + vSpacing;
                rowHeight = 0;
            }
            index++;
        }
        if (index % columnNumber != 0) height += rowHeight + vSpacing;
        if (index > 0) height -= vSpacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellWidth(r - l);
        int top = getPaddingTop();
        int rowHeight = 0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int column = index % columnNumber;
            int left = getPaddingLeft() + column * (cell + hSpacing);
            child.layout(left, top, left + cell, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (column == columnNumber - 1) {
                top += rowHeight + vSpacing;
                rowHeight = 0;
            }
            index++;
        }
    }

    private int cellWidth(int width) {
        int free = width - getPaddingLeft() - getPaddingRight() - hSpacing * (columnNumber - 1);
        return Math.max(0, free / columnNumber);
    }
}
