// Stand-in for the host app's XBookView (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A book cover image; without a fixed height it keeps a 3:4 cover shape. */
public class XBookView extends ImageView {

    public XBookView(Context context) {
        this(context, null);
    }

    public XBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        if (getBackground() == null) setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getMeasuredWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 4 / 3);
        }
    }
}
