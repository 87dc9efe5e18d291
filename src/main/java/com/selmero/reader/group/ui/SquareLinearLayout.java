package com.selmero.reader.group.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Linear layout kept square: height is measured with the width spec.
 */
public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is dropped, and children are measured against the width's spec too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
