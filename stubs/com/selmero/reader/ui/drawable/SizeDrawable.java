// Stand-in for the host app's SizeDrawable (the host app is absent).
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

/** A bar of fixed size, centred at the bottom of its bounds, filled with one colour or a gradient. */
public class SizeDrawable extends ColorDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private int[] colors;

    public SizeDrawable(int color, int width, int height) {
        super(color);
        this.width = width;
        this.height = height;
        this.colors = new int[]{color};
    }

    public void setColors(int[] colors) {
        if (colors == null || colors.length == 0) return;
        this.colors = colors.clone();
        setColor(colors[0]);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = width > 0 ? Math.min(width, b.width()) : b.width();
        float h = height > 0 ? Math.min(height, b.height()) : b.height();
        float left = b.centerX() - w / 2f;
        RectF r = new RectF(left, b.bottom - h, left + w, b.bottom);
        if (colors.length > 1) {
            paint.setShader(new LinearGradient(r.left, 0, r.right, 0, colors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(colors[0]);
        }
        canvas.drawRoundRect(r, h / 2f, h / 2f, paint);
    }
}
