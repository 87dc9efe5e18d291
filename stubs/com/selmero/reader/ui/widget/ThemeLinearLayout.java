// Stand-in for the host app's ThemeLinearLayout (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that redraws itself when the theme changes. */
public class ThemeLinearLayout extends LinearLayout {

    public ThemeLinearLayout(Context context) {
        this(context, null);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateStyle() {
        if (getBackground() != null) getBackground().invalidateSelf();
        invalidate();
    }
}
