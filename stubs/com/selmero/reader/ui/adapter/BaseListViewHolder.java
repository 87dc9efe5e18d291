// Stand-in for the host app's BaseListViewHolder (the host app is absent).
package com.selmero.reader.ui.adapter;

import android.content.Context;
import android.view.View;

/** Holds the item view of a BaseListAdapter row; the view comes from getItemView. */
public abstract class BaseListViewHolder<V extends View> {
    public V itemView;

    public BaseListViewHolder(Context context) {
        itemView = getItemView(context);
    }

    public abstract V getItemView(Context context);
}
