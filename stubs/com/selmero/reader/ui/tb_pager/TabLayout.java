// Stand-in for the host app's tab strip returned by getTabLayout() (the host app is absent).
package com.selmero.reader.ui.tb_pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.ui.drawable.SizeDrawable;

/**
 * A row of tabs titled by a ViewPager's page titles; tapping a tab selects its page and a
 * SizeDrawable bar marks the selected tab. Modes: 0 scrollable, 1 fixed. Gravity: 0 fill,
 * 1 centre, 2 start.
 */
public class TabLayout extends HorizontalScrollView {
    private static final int MODE_FIXED = 1;
    private static final int GRAVITY_FILL = 0;
    private static final int GRAVITY_CENTER = 1;

    private final LinearLayout strip;
    private final SizeDrawable indicator;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int mode = MODE_FIXED;
    private int gravity = GRAVITY_FILL;
    private int selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicator = new SizeDrawable(Color.rgb(0x3F, 0x7E, 0xF6), (int) (16 * density), (int) (3 * density));
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabMode(int mode) {
        this.mode = mode;
        applyTabLayout();
    }

    public void setTabGravity(int gravity) {
        this.gravity = gravity;
        applyTabLayout();
    }

    public Drawable getTabSelectedIndicator() {
        return indicator;
    }

    /** Follows the pager: its adapter's titles make the tabs, its page selects the tab. */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        pager.addOnAdapterChangeListener((vp, oldAdapter, newAdapter) -> setAdapter(newAdapter));
        setAdapter(pager.getAdapter());
    }

    private void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        populate();
    }

    private void populate() {
        strip.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int pad = (int) (12 * density);
            tab.setPadding(pad, 0, pad, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (viewPager != null) viewPager.setCurrentItem(position);
                select(position);
            });
            strip.addView(tab);
        }
        applyTabLayout();
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void applyTabLayout() {
        boolean fill = mode == MODE_FIXED && gravity == GRAVITY_FILL;
        for (int i = 0; i < strip.getChildCount(); i++) {
            LinearLayout.LayoutParams lp = fill
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            strip.getChildAt(i).setLayoutParams(lp);
        }
        strip.setGravity((gravity == GRAVITY_CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
        requestLayout();
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean on = i == position;
            tab.setSelected(on);
            tab.setTextColor(on ? Color.BLACK : Color.GRAY);
            tab.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            post(() -> smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(selected);
        if (tab == null || tab.getWidth() == 0) return;
        int left = strip.getLeft() + tab.getLeft();
        indicator.setBounds(left, getHeight() - indicator.getIntrinsicHeight(), left + tab.getWidth(), getHeight());
        indicator.draw(canvas);
    }
}
