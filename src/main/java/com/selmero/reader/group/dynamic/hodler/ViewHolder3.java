/*
 * Row holder around an ItemReadingClubView created in code. The type tags on the row and on its
 * add button are fixed at construction. bindView refreshes only the position tags and the view's
 * data.
 */
package com.selmero.reader.group.dynamic.hodler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.ui.ItemReadingClubView;

public class ViewHolder3 extends RecyclerView.ViewHolder {

    ItemReadingClubView mItemView;

    public ViewHolder3(Context context, View.OnClickListener onItemClickListener) {
        super(new ItemReadingClubView(context, true,true));
        mItemView = (ItemReadingClubView) itemView;
        mItemView.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_other_club_in);
        mItemView.mBtAdd.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_other_club_add);
        // The row and mBtAdd report to the same listener, which tells them apart only by the type
        // tags set above.
        mItemView.setOnItemClickListener(onItemClickListener);
    }

    public void bindView(ReaderClubItemBean info, int position, boolean isMe) {
        mItemView.mBtAdd.setTag(R.id.dynamic_item_position, position);
        // The row and the add button both get the same position tag, so either click resolves to
        // the same list item.
        itemView.setTag(R.id.dynamic_item_position, position);
        mItemView.bindData(info,isMe);
    }
}
