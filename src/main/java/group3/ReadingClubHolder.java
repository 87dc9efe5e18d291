/*
 * Wraps an ItemReadingClubView as a club row with a "发现读书会" title, an add button and an optional
 * rank badge. The constructor decides how clicks flow: with showAdd and a listener, the view first
 * runs its own add or item handling and then forwards the click to the listener; otherwise the
 * listener gets clicks directly. bindData refreshes position tags and binds the club. When the
 * holder was made with isReader set, it also shows the one-based rank in a color picked by
 * colorForIndex.
 */
package group3;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.ui.ItemReadingClubView;
import com.selmero.reader.group.ui.SegmentSwitch;

public class ReadingClubHolder extends RecyclerView.ViewHolder {
    private final boolean showIndex;
    ItemReadingClubView clubView;
    public ReadingClubHolder(Context context, boolean isReader, boolean hasMore, int requestCode,boolean showAdd, View.OnClickListener listener, SegmentSwitch.OnSwitchListener switchListener) {
        super(new ItemReadingClubView(context,true,true));
        showIndex = isReader;
        clubView = (ItemReadingClubView) super.itemView;
        // Types: 21 is the content area, 20 the add button and 22 the title's more link.
        clubView.mContentRoot.setTag(R.id.dynamic_item_type,21);
        clubView.setRequestCode(requestCode);
        clubView.mBtAdd.setTag(R.id.dynamic_item_type,20);
        // A null listener takes the else branch even when showAdd is set.
        if (showAdd && listener!=null){
            clubView.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v==clubView.mBtAdd){
                        clubView.clickAdd();
                    }else{
                        clubView.clickItem();
                    }
                    listener.onClick(v);
                }
            });
        }else {
            clubView.setOnItemClickListener(listener);
        }

        clubView.mItemTitle.moreText.setTag(R.id.dynamic_item_type,22);
        clubView.mItemTitle.bindDetail("发现读书会",
                "", switchListener!=null, switchListener, -1,
                hasMore?"更多":null, R.string.icon_arrow_right,
                false, false, listener);
    }

    public ReadingClubHolder(Context context, boolean isReader,boolean hasMore, View.OnClickListener listener, SegmentSwitch.OnSwitchListener switchListener) {
        // Defaults: request code 0 and no add handling.
        this(context,isReader,hasMore,0,false,listener,switchListener);
    }

    private int colorForIndex(int num){
        // Positions 0, 1 and 2 each get their own color; every later position gets index_other.
        if (num == 0){
            return ContextCompat.getColor(super.itemView.getContext(),R.color.index_one);
        }else if (num == 1){
            return ContextCompat.getColor(super.itemView.getContext(),R.color.index_two);
        }else if (num == 2){
            return ContextCompat.getColor(super.itemView.getContext(),R.color.index_three);
        }
        return ContextCompat.getColor(super.itemView.getContext(),R.color.index_other);
    }

    public void bindData(ReaderClubItemBean data, int position, boolean allNotification){
        clubView.mItemTitle.moreText.setTag(R.id.dynamic_item_position,position);
        clubView.mBtAdd.setTag(R.id.dynamic_item_position,position);
        clubView.mContentRoot.setTag(R.id.dynamic_item_position,position);
        clubView.bindData(data,allNotification);
        if (showIndex){
            clubView.mIndexRoot.setVisibility(View.VISIBLE);
            // Example: position 0 shows "1" in the index_one color, and position 5 shows "6" in
            // index_other.
            clubView.mIndexNum.setText(String.valueOf(position+1));
            clubView.mIndexBg.setTextColor(colorForIndex(position));
        }else {
            clubView.mIndexRoot.setVisibility(View.GONE);
        }
    }
}
