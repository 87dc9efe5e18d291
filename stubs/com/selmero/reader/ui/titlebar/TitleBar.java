// Stand-in for the host app's TitleBar (the host app is absent).
package com.selmero.reader.ui.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A bar with a back arrow, a title and a row of menu views on the right. */
public class TitleBar extends LinearLayout {
    private final TextView navigationView;
    private final TextView titleView;
    private final LinearLayout menuRoot;
    private boolean immersive;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int dp12 = dp(12);

        navigationView = new TextView(context);
        navigationView.setText("\u2190");
        navigationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        navigationView.setTextColor(Color.DKGRAY);
        navigationView.setGravity(Gravity.CENTER);
        navigationView.setPadding(dp12, 0, dp12, 0);
        navigationView.setVisibility(GONE);
        addView(navigationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        titleView.setPadding(dp12, 0, dp12, 0);
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        menuRoot = new LinearLayout(context);
        menuRoot.setOrientation(HORIZONTAL);
        menuRoot.setGravity(Gravity.CENTER_VERTICAL);
        addView(menuRoot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setMinimumHeight(dp(48));
    }

    /** Pads the bar by the status bar height so its content sits below the status bar. */
    public void setImmersive(boolean immersive) {
        if (this.immersive == immersive) return;
        this.immersive = immersive;
        setPadding(getPaddingLeft(), immersive ? statusBarHeight() : 0, getPaddingRight(), getPaddingBottom());
    }

    public void setNavigationIconDefault() {
        navigationView.setVisibility(VISIBLE);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }

    public void setTitleCenter(String title) {
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        int side = Math.max(navigationView.getVisibility() == VISIBLE ? dp(44) : 0, menuRoot.getChildCount() > 0 ? dp(44) : 0);
        titleView.setPadding(side, 0, side, 0);
    }

    public void addMenu(Menu menu) {
        View view = menu.getMenuView();
        if (view == null) return;
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            menuRoot.addView(view);
        } else {
            menuRoot.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (immersive && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            int size = MeasureSpec.getSize(heightMeasureSpec) + getPaddingTop();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int statusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
