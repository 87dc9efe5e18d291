/*
 * Shows the "joined clubs" row of a RecyclerView list: a header, then either a four-column grid of
 * the user's clubs or, when there are none, a single default banner image. Every clickable view
 * (the header's two labels, the banner and each grid cell) is wired to the one listener passed to
 * the constructor, and each carries a type tag and a position tag so that listener can tell them
 * apart. bindView trims the club list to seven entries when there are eight or more, and appends a
 * null entry when creation is allowed. GridChildAdapter turns that null entry into the create cell
 * and every other entry into a club cell.
 */
package com.selmero.reader.group.dynamic.hodler;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.model.UserReaderClubModelInfo;
import com.selmero.reader.group.ui.SquareImageView;
import com.selmero.reader.group.ui.SquareLinearLayout;
import com.selmero.reader.group.ui.TitleLayout;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;
import com.selmero.reader.ui.widget.CustomGridLayout;
import com.selmero.reader.ui.widget.MsgView;
import com.selmero.reader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewHolder2 extends RecyclerView.ViewHolder {

    private TitleLayout mItemTitle;

    /**
     * Holds club entries, and also null entries, each of which stands for the create cell rather
     * than a club.
     */
    private CustomGridLayout<UserReaderClubModelInfo.MyReaderClubs> mGridContent;
    private ImageView mIvDefault;

    /**
     * This same listener serves the header, the banner and every grid cell, so the type tags set
     * in this file are how it decides what was clicked.
     */
    private final View.OnClickListener clickListener;
    private final GridChildAdapter adapter;

    public ViewHolder2(View itemView, View.OnClickListener onItemClickListener) {
        super(itemView);
        clickListener = onItemClickListener;

        mItemTitle = itemView.findViewById(R.id.item_title);
        mGridContent = itemView.findViewById(R.id.grid_content);
        mIvDefault = itemView.findViewById(R.id.iv_default);

        // With the cap of seven clubs plus one create cell, the grid holds at most eight cells,
        // which is two full rows of four.
        mGridContent.setColumnNumber(4);

        adapter = new GridChildAdapter(itemView.getContext(), onItemClickListener);
        mGridContent.setAdapter(adapter);

        // The banner's type tag never changes, so it is set once here; its position tag is
        // refreshed on each empty bind.
        mIvDefault.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_me_club_create);
        mIvDefault.setOnClickListener(onItemClickListener);

        int pd_5 = itemView.getResources().getDimensionPixelSize(R.dimen.dp_5);
        mGridContent.setVerticalSpacing(pd_5);
        mGridContent.setHSpacingPX(pd_5);

        mItemTitle.mTvTitle2.setTextColor(PluginRely.getHighlightColor());
        // Only the type tags of the header labels are fixed here; their position tags change with
        // the row and are set in bindView.
        mItemTitle.mTvLookMore.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_me_club_more);
        mItemTitle.mTvTitle2.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_me_club_create);
    }

    /**
     * Buffer reused across binds for the trimmed list. When creation is not allowed, this same
     * list object is handed to the grid as its data.
     */
    List<UserReaderClubModelInfo.MyReaderClubs> subParty;
    public void bindView(UserReaderClubModelInfo info, int position) {

        List<UserReaderClubModelInfo.MyReaderClubs> myParty = info.getMyParty();

        mItemTitle.mTvLookMore.setTag(R.id.dynamic_item_position, position);
        mItemTitle.mTvTitle2.setTag(R.id.dynamic_item_position, position);

        // The "more" label text is passed only when there are clubs to list; otherwise an empty
        // label is passed. The allow-create flag is forwarded to the header as well.
        mItemTitle.bindHeaderLayout("我加入的", "", -1,
                myParty != null && !myParty.isEmpty() ? "更多" : "",
                R.string.icon_arrow_right, false, info.isAllowCreate(), clickListener);

        // A null list and an empty list both take the banner path. The early return leaves the
        // grid's previous data untouched while the grid is hidden.
        if (myParty == null || myParty.isEmpty()){
            mGridContent.setVisibility(View.GONE);
            mIvDefault.setVisibility(View.VISIBLE);
            mIvDefault.setScaleType(ImageView.ScaleType.FIT_XY);
            mIvDefault.setTag(R.id.dynamic_item_position, position);
            // Loads the bound banner URL with a corner radius of 20, using the bundled mipmap as
            // the fallback image.
            GlideLoader.setCoverCircleRadius(mIvDefault,
                    info.getDefaultBanner(),
                    R.mipmap.defualt_banner, 20);
            return;
        }
        // Example: with 12 clubs the first 7 are kept; with exactly 8, the first 7 are kept; with
        // 7 or fewer, the list is used as is. The loop reads only indexes 0 to 6, which the size
        // check guarantees exist.
        if (myParty.size() >=8){
            if (subParty == null)
                subParty = new ArrayList<>();

            subParty.clear();
            for (int i = 0; i < 7; i++) {
                subParty.add(myParty.get(i));
            }

            myParty = subParty;
        }
        // a null entry is shown as the "create club" cell; added to a copy, so a rebind of the same
        // info adds no second one
        if (info.isAllowCreate()) {
            myParty = new ArrayList<>(myParty);
            myParty.add(null);
        }

        // Both visibilities are set on every bind because a recycled holder may last have been
        // bound on the banner path.
        mGridContent.setVisibility(View.VISIBLE);
        mIvDefault.setVisibility(View.GONE);
        mGridContent.setData(myParty);
    }

    /**
     * Builds and binds the grid cells. A cell's position tag is its index in the grid data, not
     * the list row position that the header labels carry, so the listener must read the type tag
     * to know which kind of position it got.
     */
    static class GridChildAdapter extends BaseListAdapter<UserReaderClubModelInfo.MyReaderClubs, BaseListViewHolder> {

        private final View.OnClickListener onItemClickListener;

        public GridChildAdapter(Context context, View.OnClickListener onItemClickListener) {
            super(context);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onBindHolder(BaseListViewHolder gridChildViewHolder, UserReaderClubModelInfo.MyReaderClubs readerClubs, int position) {
            // The holder class was fixed by onCreateViewHolder from whether the item is null, so
            // readerClubs is null only in this create branch.
            if (gridChildViewHolder instanceof GridChildCreateViewHolder){
                GridChildCreateViewHolder holder = (GridChildCreateViewHolder) gridChildViewHolder;

                holder.itemView.setTag(R.id.dynamic_item_position, position);
                holder.itemView.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_me_club_create);
                holder.itemView.setOnClickListener(onItemClickListener);
            }else {

                GridChildViewHolder holder = (GridChildViewHolder) gridChildViewHolder;
                // Uses 0 as the placeholder resource and a corner radius of 20, the same radius
                // used by the banner.
                GlideLoader.setCoverCircleRadius(holder.cover, readerClubs.getAvatar(),
                        0, 20);
                holder.text.setText(readerClubs.getName());
                // Shows the club's unread count on the badge overlaid at the cell's top end.
                holder.msg.setMun(readerClubs.getUnread());

                holder.itemView.setTag(R.id.dynamic_item_position, position);
                holder.itemView.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_me_club_item);
                holder.itemView.setOnClickListener(onItemClickListener);

            }
        }

        @Override
        public BaseListViewHolder<View> onCreateViewHolder(Context context, int position) {
            // The cell kind is chosen from the item at this position, so a null entry in the data
            // always yields the create holder.
            if (getItem(position) == null){
                return new GridChildCreateViewHolder(context);
            }
            return new GridChildViewHolder(context);
        }
    }

    /**
     * Club cell, built entirely in code: a frame holding a vertical column with the cover above a
     * one-line name, plus a badge view. The column is pushed down by dp_4 while the badge stays
     * pinned to the frame's top end, so the badge sits slightly above the cover's top edge.
     */
    static class GridChildViewHolder extends BaseListViewHolder<View> {
        SquareImageView cover;
        TextView text;
        MsgView msg;

        public GridChildViewHolder(Context context) {
            super(context);
        }

        @Override
        public View getItemView(Context context) {
            FrameLayout layout = new FrameLayout(context);
            LinearLayout childRoot = new LinearLayout(context);
            childRoot.setOrientation(LinearLayout.VERTICAL);
            cover = new SquareImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            cover.setLayoutParams(params);
            childRoot.addView(cover);
            text = new TextView(context);
            text.setTextSize(12f);
            text.setTextColor(ContextCompat.getColor(context,R.color.text_one_level_color));
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            // The name wraps its own width, is cut to a single line ending in an ellipsis, and
            // sits dp_8 below the cover.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
            childRoot.addView(text,params);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
            layout.addView(childRoot,layoutParams);

            msg = new MsgView(context);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END;
            layout.addView(msg,layoutParams);

            return layout;
        }
    }

    /**
     * Create cell: a tile filled with the highlight color and rounded by 20 on every corner, with
     * an icon above a fixed label. The tile has the same dp_4 top offset as the club cell, so
     * create tiles and club covers line up in the grid.
     */
    static class GridChildCreateViewHolder extends BaseListViewHolder<View> {
        TextView text;

        public GridChildCreateViewHolder(Context context) {
            super(context);
        }

        @Override
        public View getItemView(Context context) {
            FrameLayout layout = new FrameLayout(context);

            SquareLinearLayout tile = new SquareLinearLayout(context);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setBackground(ViewUtil.radiusThemeDrawable(20,20,20,20,
                    PluginRely.getHighlightColor()));

            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // A height of 0 with weight 1 lets the icon take whatever height the label leaves
            // inside the tile.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
            params.weight = 1f;
            img.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_create_club));
            tile.addView(img, params);

            text = new TextView(context);
            text.setTextSize(12f);
            text.setTextColor(ContextCompat.getColor(context,
                    R.color.app_theme_select_color_bg_text_color));
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setText("新建读书会");
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            // This padding is in raw pixels, not a dimension resource, so the label's height does
            // not scale with screen density.
            text.setPadding(0,10,0,10);
            tile.addView(text,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
            layout.addView(tile,layoutParams);

            return layout;
        }
    }
}
