// Stand-in for the host app's CeilingBaseFragment (the host app is absent).
package com.selmero.reader.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.ui.tb_pager.TabLayout;
import com.selmero.reader.ui.titlebar.TitleBar;

/**
 * A page with a header that collapses under the title bar as the pager's list scrolls, then a tab
 * row and a pager.
 */
public class CeilingBaseFragment<P extends FragmentPresenter> extends BaseFragment<P> {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(int verticalOffset, int minHeight);
    }

    private OnOffsetChangedListener offsetListener;
    private FrameLayout toolbarLayout;
    private FrameLayout headRoot;
    private TitleBar titleBar;
    private FrameLayout titleBar2;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public CeilingBaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(context);

        CeilingLayout ceiling = new CeilingLayout(context);
        toolbarLayout = new FrameLayout(context);
        headRoot = new FrameLayout(context);
        toolbarLayout.addView(headRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ceiling.addView(toolbarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabLayout = new TabLayout(context);
        ceiling.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        ceiling.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        tabLayout.setupWithViewPager(viewPager);
        root.addView(ceiling, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout titleArea = new FrameLayout(context);
        titleBar2 = new FrameLayout(context);
        titleBar2.setAlpha(0f);
        titleArea.addView(titleBar2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleBar = new TitleBar(context);
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(v -> finish());
        titleArea.addView(titleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ceiling.titleArea = titleArea;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViewData();
    }

    public void setOnOffsetChangedListener(OnOffsetChangedListener listener) {
        offsetListener = listener;
    }

    /** Fills the pager once the views exist. */
    public void updateViewData() {
    }

    public boolean parentSend() {
        return false;
    }

    public View getToolbarLayout() {
        return toolbarLayout;
    }

    public FrameLayout getHeadRoot() {
        return headRoot;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public FrameLayout getTitleBar2() {
        return titleBar2;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Header (its content below the title area), tabs and pager in a column that scrolls up by at
     * most the header height minus the title area.
     */
    private class CeilingLayout extends LinearLayout implements NestedScrollingParent2 {
        View titleArea;
        private int minHeight;

        CeilingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (titleArea != null) {
                titleArea.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                minHeight = titleArea.getMeasuredHeight();
                if (headRoot.getPaddingTop() != minHeight) {
                    headRoot.setPadding(0, minHeight, 0, 0);
                }
            }
            LayoutParams tabParams = (LayoutParams) tabLayout.getLayoutParams();
            int tabHeight = tabParams.height + tabParams.topMargin + tabParams.bottomMargin;
            int height = MeasureSpec.getSize(heightMeasureSpec);
            viewPager.getLayoutParams().height = Math.max(0, height - minHeight - tabHeight);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (getScrollY() > range()) {
                scrollTo(0, range());
            }
            notifyOffset();
        }

        private int range() {
            return Math.max(0, toolbarLayout.getMeasuredHeight() - minHeight);
        }

        private void notifyOffset() {
            if (offsetListener != null) {
                offsetListener.onOffsetChanged(-getScrollY(), minHeight);
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            notifyOffset();
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            if (dy > 0 && getScrollY() < range()) {
                int step = Math.min(dy, range() - getScrollY());
                scrollBy(0, step);
                consumed[1] = step;
            }
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            if (dyUnconsumed < 0 && getScrollY() > 0) {
                scrollBy(0, Math.max(dyUnconsumed, -getScrollY()));
            }
        }
    }
}
