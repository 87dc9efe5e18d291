// Stand-in for the host app's TbViewPager (the host app is absent).
package com.selmero.reader.ui.tb_pager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.drawable.SizeDrawable;

/** A tab row (back arrow, tabs, menu area) above a ViewPager whose page titles name the tabs. */
public class TbViewPager extends LinearLayout {
    private final TextView icBack;
    private final TabLayout tabLayout;
    private final FrameLayout menuRoot;
    private final ViewPager viewPager;

    public TbViewPager(Context context) {
        this(context, null);
    }

    public TbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        tabRow.setGravity(Gravity.CENTER_VERTICAL);
        icBack = new TextView(context);
        icBack.setText("\u2190");
        icBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        icBack.setTextColor(Color.DKGRAY);
        icBack.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        icBack.setPadding(pad, 0, pad, 0);
        icBack.setVisibility(GONE);
        tabRow.addView(icBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tabLayout = new TabLayout(context);
        tabRow.addView(tabLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        menuRoot = new FrameLayout(context);
        menuRoot.setVisibility(GONE);
        tabRow.addView(menuRoot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density)));

        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        tabLayout.setupWithViewPager(viewPager);
    }

    public View getIcBack() {
        return icBack;
    }

    public FrameLayout getMenuRoot() {
        return menuRoot;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    /** Paints the selected-tab bar in the current highlight colours. */
    public void updateTabSelectedIndicator() {
        ((SizeDrawable) tabLayout.getTabSelectedIndicator())
                .setColors(new int[]{PluginRely.getHighlightColor(), PluginRely.getHighlightGradientColor()});
        tabLayout.invalidate();
    }
}
