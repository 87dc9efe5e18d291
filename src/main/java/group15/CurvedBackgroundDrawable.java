/*
 * Background drawable shaped as a rectangle with rounded top corners whose bottom edge bulges
 * downward in a curve. Each setBounds override rebuilds the path and paint through updatePath, and
 * draw only fills that cached path, so the bounds must be set before the first draw. The fill is a
 * horizontal gradient unless the solid-color flag is set.
 */
package group15;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

public class CurvedBackgroundDrawable extends ColorDrawable {
    //曲线高度
    private float curveHeight = 100;
    //圆角
    private final int radius;
    //区域矩形
    private final RectF areaRect = new RectF();
    //绘制路径
    private final Path shapePath = new Path();
    private final Paint paint = new Paint();
    private boolean useSolidColor = false;
    private int solidColor;
    private int gradientStart;
    private int gradientEnd;

    public CurvedBackgroundDrawable(int radius, int gradientStart, int gradientEnd) {
        this.radius = radius;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void updatePath(Rect bounds) {
        // The curve takes the bottom quarter: for bounds 0,0,400,200 curveHeight is 50 and the
        // rectangle ends at y 150.
        curveHeight = bounds.height()/4f;

        areaRect.set(bounds.left, bounds.top, bounds.right,
                bounds.bottom - curveHeight);

        shapePath.reset();
        // The radii pairs go top-left, top-right, bottom-right, bottom-left, so only the top
        // corners are rounded and the bottom edge stays straight for the curve to join.
        shapePath.addRoundRect(areaRect, new float[]{radius, radius, radius, radius, 0, 0, 0, 0},
                Path.Direction.CW);
        shapePath.moveTo(areaRect.left, areaRect.bottom);
        // The control point lies curveHeight below the bounds, so the curve's midpoint lands
        // exactly on bounds.bottom; with the numbers above, 0.25×150 + 0.5×250 + 0.25×150 = 200.
        shapePath.quadTo(bounds.right/2f, bounds.bottom + curveHeight, areaRect.right,
                areaRect.bottom);

        if(useSolidColor) {
            paint.setColor(solidColor);
        } else {
            // The gradient runs from gradientStart at the right edge to gradientEnd at x 0,
            // clamped beyond those points.
            paint.setShader(new LinearGradient(bounds.right, 0, 0, 0, gradientStart, gradientEnd,
                    Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(shapePath, paint);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updatePath(new Rect(left, top, right, bottom));
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        updatePath(bounds);
    }
}
