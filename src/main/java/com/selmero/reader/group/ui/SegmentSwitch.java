/*
 * Builds a horizontal two-tab segmented switch that draws a rounded indicator behind the selected
 * tab. onSizeChanged sizes the indicator to the left half and records half the width as the
 * sliding distance. dispatchDraw paints the indicator shifted by offset. A tab click goes through
 * selectTab, which recolors the tab texts, animates offset over 100 ms and then notifies the
 * listener. setIndicatorPosition only moves the indicator, with no animation, recoloring or
 * callback.
 */
package com.selmero.reader.group.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmero.reader.group.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentSwitch extends LinearLayout {

    /**
     * 字体大小
     */
    private float textSize = 12;

    private int unselectedColor;

    private int selectedColor;

    /**
     * Starts at 0, matching the first tab, which is created with the selected color.
     */
    private int selectedIndex;

    /**
     * 滑块画笔
     */
    private Paint indicatorPaint = new Paint();


    /**
     * 内边距
     */
    private int indicatorInset;

    /**
     * 圆角大小
     */
    private int cornerRadius;

    private final List<TextView> tabViews = new ArrayList<>();
    public OnSwitchListener switchListener;

    private final Rect indicatorBounds = new Rect();
    private final RectF indicatorRect = new RectF();

    /**
     * Horizontal shift in pixels added to indicatorBounds: 0 for tab 0 and maxOffset for tab 1,
     * with values in between while animating.
     */
    private float offset = 0;

    /**
     * Half the view width, set in onSizeChanged, so it is 0 until the first layout.
     */
    private int maxOffset;


    public interface OnSwitchListener {

        /**
         * click tabPosition
         */
        void onSwitch(int tabIndex);

    }

    public SegmentSwitch(Context context) {
        super(context);
        initStyle(context);
    }

    private void addTab(Context context, final String title, int color, final int index) {

        final TextView tabView = new TextView(context);
        // Zero width with weight 1 gives each tab an equal share of the row.
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        tabView.setText(title);
        tabView.setTextSize(textSize);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextColor(color);
        int dp4 = getResources().getDimensionPixelSize(R.dimen.dp_4);
        int dp12 = getResources().getDimensionPixelSize(R.dimen.dp_12);
        tabView.setPadding(dp12, dp4, dp12, dp4);
        tabView.setOnClickListener(v -> onTabClicked(index, v));
        addView(tabView, layoutParams);
        tabViews.add(tabView);
    }

    private void initStyle(Context context) {
        setOrientation(HORIZONTAL);

        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.item_bg_color));
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        selectedColor = ContextCompat.getColor(context, R.color.text_one_level_color);
        unselectedColor = ContextCompat.getColor(context, R.color.text_two_level_color);
        indicatorInset = getResources().getDimensionPixelSize(R.dimen.dp_1);

        cornerRadius = getResources().getDimensionPixelSize( R.dimen.dp_12);

        addTab(context, "全平台", selectedColor, 0);
        addTab(context, "本机构", unselectedColor, 1);
    }

    private void onTabClicked(int newTabIndex, View v) {
        selectTab(newTabIndex);
    }

    private void onIndicatorUpdate(ValueAnimator animator, ValueAnimator valueAnimator) {
        offset = (float) animator.getAnimatedValue();
        invalidate();
    }

    private void animateIndicator(final int oldIndex, int newIndex) {
        ValueAnimator animator;
        // The direction depends only on oldIndex: leaving tab 0 slides from 0 to maxOffset, and
        // leaving any other tab slides back to 0.
        if (oldIndex == 0) {
            animator = ValueAnimator.ofFloat(0, maxOffset);
        } else {
            animator = ValueAnimator.ofFloat(maxOffset, 0);
        }
        animator.setDuration(100);
        animator.addUpdateListener(valueAnimator -> onIndicatorUpdate(animator, valueAnimator));
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // For example, with width 200 and inset 1 the bounds span 1 to 99, and offset 100 moves
        // the indicator to 101 to 199.
        indicatorRect.set(indicatorBounds.left + offset, indicatorBounds.top, indicatorBounds.right + offset, indicatorBounds.bottom);

        canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, indicatorPaint);

        // The indicator is drawn before the children so the tab texts paint on top of it.
        super.dispatchDraw(canvas);
    }

    public void setIndicatorPosition(int position) {
        if(selectedIndex == position){
            return;
        }
        selectedIndex = position;
        // Before layout maxOffset is 0, so offset is left alone and onSizeChanged later derives it
        // from selectedIndex.
        if(maxOffset != 0){
            offset = position == 0 ? 0 : maxOffset;
        }
        invalidate();
    }

    public void selectTab(int newTabIndex) {
        if (selectedIndex == newTabIndex) return;
        tabViews.get(selectedIndex).setTextColor(unselectedColor);
        tabViews.get(newTabIndex).setTextColor(selectedColor);
        animateIndicator(selectedIndex, newTabIndex);
        selectedIndex = newTabIndex;
        if (switchListener != null) {
            switchListener.onSwitch(newTabIndex);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        indicatorBounds.set(
                indicatorInset,
                indicatorInset,
                (w / 2 - indicatorInset),
                h - indicatorInset
        );

        maxOffset = w / 2;
        // Snaps offset to the current selection after a resize, so the indicator matches the new
        // width.
        offset = selectedIndex == 0 ? 0 : w / 2;

    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
    }

}
