// Stand-in for the host app's TabStreamLayout (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Keyword tags laid out in rows that wrap; the callback makes each tag and handles its taps. */
public class TabStreamLayout<T> extends ViewGroup {
    private TabLayoutCallback<T> callback;
    private int maxLines;
    private final int spacing;

    public interface TabLayoutCallback<T> {
        TextView createTextView(T item);

        void onClicked(View view, T item);
    }

    public TabStreamLayout(Context context) {
        this(context, null);
    }

    public TabStreamLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setCallback(TabLayoutCallback<T> callback) {
        this.callback = callback;
    }

    /** The most rows shown; 0 shows all. */
    public TabStreamLayout<T> setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
        return this;
    }

    public TabStreamLayout<T> setLeftMargin(int leftMargin) {
        setPadding(leftMargin, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        return this;
    }

    public TabStreamLayout<T> setRightMargin(int rightMargin) {
        setPadding(getPaddingLeft(), getPaddingTop(), rightMargin, getPaddingBottom());
        return this;
    }

    public void setKeywords(List<T> keywords) {
        removeAllViews();
        if (keywords == null || callback == null) return;
        for (T item : keywords) {
            TextView view = callback.createTextView(item);
            view.setOnClickListener(v -> callback.onClicked(v, item));
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int right = width - getPaddingRight();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - getPaddingLeft()), MeasureSpec.AT_MOST), unspecified);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                if (maxLines > 0 && lines >= maxLines) break;
                lines++;
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int lines = 1;
        boolean hidden = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!hidden && x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                if (maxLines > 0 && lines >= maxLines) {
                    hidden = true;
                } else {
                    lines++;
                    x = getPaddingLeft();
                    y += rowHeight + spacing;
                    rowHeight = 0;
                }
            }
            if (hidden) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
