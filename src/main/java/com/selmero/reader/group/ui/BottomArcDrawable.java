/*
 * Fills a card shape with rounded top corners and a bottom edge that bulges downward in a curve,
 * using either one solid color or a horizontal two-color gradient. Each setBounds overload
 * rebuilds the cached path and paint for the new size, and draw only fills that path, so nothing
 * useful is drawn before bounds are set.
 */
package com.selmero.reader.group.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

public class BottomArcDrawable extends ColorDrawable {
    private final int radius;
    /**
     * Overwritten on every bounds change with a quarter of the height; 100 is only the value
     * before the first one.
     */
    private float arcHeight = 100;

    private final RectF pathBounds = new RectF();
    private final Path path = new Path();
    private final Paint paint = new Paint();

    private boolean isOneColor = true;
    private int bgColor;
    private int startColor;
    private int endColor;

    public BottomArcDrawable(int radius, int bgColor) {
        this.isOneColor = true;
        this.radius = radius;
        this.bgColor = bgColor;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public BottomArcDrawable(int radius, int startColor, int endColor) {
        this.isOneColor = false;
        this.radius = radius;
        this.startColor = startColor;
        this.endColor = endColor;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        reset(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        reset(new Rect(left, top, right, bottom));
    }

    private void reset(Rect rect) {
        arcHeight = rect.height() / 4f;
        pathBounds.set(rect.left, rect.top, rect.right, rect.bottom - arcHeight);
        path.reset();
        // Only the first four radii, the x and y pairs of the two top corners, are non-zero, so
        // the bottom corners stay square where the curve starts.
        path.addRoundRect(pathBounds, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
        // The curve is a second, open subpath; filling closes it with a straight line along the
        // rectangle's bottom, so the rectangle and the bulge fill as one shape.
        path.moveTo(pathBounds.left, pathBounds.bottom);
        // Both ends sit arcHeight above the bottom and the control point arcHeight below it, so
        // the curve's midpoint lands on the bottom: with top 0 and height 400, the ends are at
        // 300, the control point is at 500 and the lowest point is at 0.25*300+0.5*500+0.25*300 =
        // 400.
        path.quadTo(rect.right / 2f, rect.bottom + arcHeight, pathBounds.right, pathBounds.bottom);

        if (isOneColor) {
            paint.setColor(bgColor);
        } else {
            // The gradient runs right to left along y 0, with startColor at the right edge,
            // endColor at x 0, and clamped beyond both.
            int startX = rect.right;
            int startY = 0;
            int endX = 0;
            int endY = 0;
            LinearGradient mShader = new LinearGradient(startX, startY, endX, endY, startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(mShader);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
