// Stand-in for the host app's FilletImageView (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view with rounded corners (chosen per corner) and an optional width/height ratio. */
public class FilletImageView extends ImageView {
    private final Path clip = new Path();
    private float aspectRatio;
    private float angleSize;
    private boolean[] fillet = {true, true, true, true};

    public FilletImageView(Context context) {
        this(context, null);
    }

    public FilletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        angleSize = 8 * getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Width divided by height; 0 keeps the measured height. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** Which corners are rounded: top-left, top-right, bottom-right, bottom-left. */
    public void setFillet(boolean[] fillet) {
        if (fillet != null && fillet.length >= 4) this.fillet = fillet.clone();
        invalidate();
    }

    public void setAngleSize(float angleSize) {
        this.angleSize = angleSize;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = angleSize;
        float[] radii = {
                fillet[0] ? r : 0, fillet[0] ? r : 0, fillet[1] ? r : 0, fillet[1] ? r : 0,
                fillet[2] ? r : 0, fillet[2] ? r : 0, fillet[3] ? r : 0, fillet[3] ? r : 0};
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
