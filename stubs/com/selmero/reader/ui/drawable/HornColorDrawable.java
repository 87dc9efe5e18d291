// Stand-in for the host app's HornColorDrawable (the host app is absent).
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

/** A rounded box with a small horn (pointer) on its top edge near the right, filled and outlined. */
public class HornColorDrawable extends ColorDrawable {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int arc;

    public HornColorDrawable(int fillColor, int strokeColor, int strokeWidth, int arc) {
        super(fillColor);
        this.arc = arc;
        fill.setColor(fillColor);
        stroke.setColor(strokeColor);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float half = stroke.getStrokeWidth() / 2f;
        float horn = arc / 2f;
        RectF box = new RectF(b.left + half, b.top + horn + half, b.right - half, b.bottom - half);
        float radius = arc / 2f;
        Path path = new Path();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        float tip = b.right - arc * 1.5f;
        Path hornPath = new Path();
        hornPath.moveTo(tip - horn, box.top + 1);
        hornPath.lineTo(tip, b.top + half);
        hornPath.lineTo(tip + horn, box.top + 1);
        hornPath.close();
        path.op(hornPath, Path.Op.UNION);
        canvas.drawPath(path, fill);
        if (stroke.getStrokeWidth() > 0) canvas.drawPath(path, stroke);
    }
}
