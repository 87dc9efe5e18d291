package com.selmero.reader.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view kept square: height is measured with the width spec.
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightMeasureSpec is dropped, so layout_height has no effect and the height gets the
        // width's spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
