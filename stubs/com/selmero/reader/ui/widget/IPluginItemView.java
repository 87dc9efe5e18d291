// Stand-in for the host app's IPluginItemView (the host app is absent).
package com.selmero.reader.ui.widget;

import android.view.View;

/** An item view that a plugin supplies to host lists. */
public interface IPluginItemView {

    View getItemView();

    void setData(Object... data);

    void setOnItemClickListener(View.OnClickListener listener);
}
