// Stand-in for the host app's RatioTextView (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view used for selectable grid items. */
public class RatioTextView extends TextView {

    public RatioTextView(Context context) {
        this(context, null);
    }

    public RatioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(dp8, dp8, dp8, dp8);
        setSingleLine();
    }
}
