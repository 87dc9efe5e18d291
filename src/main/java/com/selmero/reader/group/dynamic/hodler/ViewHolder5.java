/*
 * Member row: avatar, name, join time, reading stats, a master marker and a delete button. The
 * row's background is chosen by its position so that consecutive rows form one rounded block. The
 * delete button reports to the shared listener through type and position tags, which are set only
 * in manager mode.
 */
package com.selmero.reader.group.dynamic.hodler;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.util.StringUtil;
import com.selmero.reader.util.ViewUtil;

public class ViewHolder5 extends RecyclerView.ViewHolder {

    private ImageView mIvIcon;
    private TextView mTvName;
    private TextView mTvReadTime;
    private TextView mTvTime;
    private TextView mTvId;
    private TextView mBtDelete;

    /**
     * These four backgrounds are built once per holder and swapped on each bind, instead of
     * creating a drawable every time.
     */
    private final Drawable top;
    private final Drawable center;
    private final Drawable bottom;
    private final Drawable tb;

    public ViewHolder5(View itemView, View.OnClickListener onItemClickListener) {
        super(itemView);

        mIvIcon = itemView.findViewById(R.id.iv_icon);
        mTvName = itemView.findViewById(R.id.tv_name);
        mTvReadTime = itemView.findViewById(R.id.tv_read_time);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mTvId = itemView.findViewById(R.id.tv_id);
        mBtDelete = itemView.findViewById(R.id.bt_delete);

        int size = itemView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        int color = ContextCompat.getColor(itemView.getContext(), R.color.item_bg_color);
        // The first two radii round the top corners and the last two the bottom, as the first row
        // gets top and the last row gets bottom. Each radius is dp_10.
        top = ViewUtil.radiusThemeDrawable(size, size, 0, 0, color);
        center = ViewUtil.radiusThemeDrawable(0, 0, 0, 0, color);
        bottom = ViewUtil.radiusThemeDrawable(0, 0, size, size, color);
        tb = ViewUtil.radiusThemeDrawable(size, size, size, size, color);

        // Draws a frame-style background for the delete button, using the msg_point_out color.
        mBtDelete.setBackground(ViewUtil.frameDrawable(1,2, ContextCompat.getColor(itemView.getContext(), R.color.msg_point_out)));

        mBtDelete.setOnClickListener(onItemClickListener);
    }

    public void bindView(AuthorUser info, int lastPosition, int position, boolean manager) {

        GlideLoader.setCoverCircle(mIvIcon, info.getAvatar());

        mTvName.setText(StringUtil.userName(10, info.getNickName()));
        // The join label is appended directly to the created time with no separator.
        mTvTime.setText(info.getCreatedTime() + "加入");
        mTvReadTime.setText(info.getReaderMinStr() + " | "
                + info.getBookNumber() + "本书 | "
                + info.getNotesNumber() + "条笔记");

        mTvId.setVisibility(info.isMaster() ? View.VISIBLE : View.GONE);

        // Example: in a one-row list, position 0 equals lastPosition and gets tb, rounded on all
        // four corners. In a three-row list, rows 0, 1 and 2 get top, center and bottom. The
        // caller must pass the index of the last row as lastPosition.
        if(position == 0 && position == lastPosition){
            itemView.setBackground(tb);
        }else if (position == 0){
            itemView.setBackground(top);
        }else if (position == lastPosition){
            itemView.setBackground(bottom);
        }else {
            itemView.setBackground(center);
        }

        // Non-manager binds hide mTvTime and mBtDelete, so a holder bound in manager mode shows
        // neither once rebound outside it.
        if (manager){
            mTvTime.setVisibility(View.VISIBLE);

            mBtDelete.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_delete);
            mBtDelete.setTag(R.id.dynamic_item_position, position);
            // The master's row never shows the delete button, even in manager mode.
            mBtDelete.setVisibility(info.isMaster() ? View.GONE : View.VISIBLE);
        } else {
            mTvTime.setVisibility(View.GONE);
            mBtDelete.setVisibility(View.GONE);
        }
    }
}
