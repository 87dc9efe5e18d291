// Stand-in for the host app's BaseListAdapter (the host app is absent).
package com.selmero.reader.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** A list adapter that builds rows from BaseListViewHolders and rebinds a reused row's holder. */
public abstract class BaseListAdapter<D, H extends BaseListViewHolder> extends BaseAdapter {
    protected final Context mContext;
    private final Map<View, H> holders = new WeakHashMap<>();
    private List<D> mData = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<D> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public D getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder = convertView == null ? null : holders.get(convertView);
        if (holder == null) {
            holder = onCreateViewHolder(mContext, position);
            holders.put(holder.itemView, holder);
        }
        onBindHolder(holder, getItem(position), position);
        return holder.itemView;
    }

    /** The second argument is the row position, so a holder may be chosen by its item. */
    public abstract H onCreateViewHolder(Context context, int position);

    public abstract void onBindHolder(H holder, D data, int position);
}
