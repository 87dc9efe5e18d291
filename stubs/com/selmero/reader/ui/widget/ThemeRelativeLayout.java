// Stand-in for the host app's ThemeRelativeLayout (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that paints a vertical colour gradient over the top part of its height. */
public class ThemeRelativeLayout extends RelativeLayout {
    private final Paint paint = new Paint();
    private float themeHeight;
    private int[] colors;

    public ThemeRelativeLayout(Context context) {
        this(context, null);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The share of the height (0..1) that the gradient covers. */
    public void setThemeHeight_all(float themeHeight) {
        this.themeHeight = themeHeight;
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors == null ? null : colors.clone();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float bottom = getHeight() * themeHeight;
        if (colors != null && colors.length > 0 && bottom > 0) {
            int[] c = colors.length > 1 ? colors : new int[]{colors[0], colors[0]};
            paint.setShader(new LinearGradient(0, 0, 0, bottom, c, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), bottom, paint);
        }
        super.dispatchDraw(canvas);
    }
}
