/*
 * Row holder around an ItemReadingClubActivityView created in code. Its click type is fixed at
 * construction, and bindView refreshes the position tag and passes the data to the view.
 */
package com.selmero.reader.group.dynamic.hodler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.model.ActivityInfo;
import com.selmero.reader.group.ui.ItemReadingClubActivityView;

public class ViewHolder6 extends RecyclerView.ViewHolder {
    ItemReadingClubActivityView mItemView;

    public ViewHolder6(Context context, View.OnClickListener listener) {
        super(new ItemReadingClubActivityView(context));
        mItemView = (ItemReadingClubActivityView) itemView;

        mItemView.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_item);
        mItemView.setOnClickListener(listener);
    }

    public void bindView(ActivityInfo data, int lastPosition, int position, boolean manager) {
        // The position tag is refreshed on each bind because recycled holders move between rows,
        // while the type tag set in the constructor stays the same.
        mItemView.setTag(R.id.dynamic_item_position, position);
        mItemView.bindData(data);
    }
}
