// Stand-in for the host app's SwipeRefreshLayout (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** Pull-to-refresh container: a downward pull at the top of its content starts a refresh. */
public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private boolean refreshing;
    private ProgressBar progress;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing && progress == null) {
            progress = new ProgressBar(getContext());
            int size = (int) (36 * getResources().getDisplayMetrics().density);
            LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            lp.topMargin = size / 3;
            addView(progress, lp);
        }
        if (progress != null) {
            progress.setVisibility(refreshing ? VISIBLE : GONE);
            if (refreshing) progress.bringToFront();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || contentCanScrollUp()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) dragging = true;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) return false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return !contentCanScrollUp();
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (ev.getY() - downY > touchSlop) dragging = true;
        } else if (action == MotionEvent.ACTION_UP) {
            boolean pulled = dragging && ev.getY() - downY > triggerDistance;
            dragging = false;
            if (pulled) {
                setRefreshing(true);
                if (listener != null) listener.onRefresh();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progress && child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) return true;
        }
        return false;
    }
}
