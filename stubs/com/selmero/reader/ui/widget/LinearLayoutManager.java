// Stand-in for the host app's LinearLayoutManager (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;

/** The host's vertical list layout manager. */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
