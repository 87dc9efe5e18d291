/*
 * Shows the user's reading clubs as a horizontal strip under a title, or a placeholder when the
 * user has none. bindData trims the list, may append a null entry, and hands it to
 * NumberHorizontalLayout, whose ClubAdapter turns each entry into a tile. A null entry becomes a
 * create-club tile; any other entry becomes a club tile with cover, name and unread badge. Parts
 * given the holder's listener are tagged with a type and a position: type 10 is the title's more
 * link, 11 a club tile, and 12 the subtitle, placeholder and create tile alike.
 */
package group3;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.model.UserReaderClubModelInfo;
import com.selmero.reader.group.ui.NumberHorizontalLayout;
import com.selmero.reader.group.ui.SquareImageView;
import com.selmero.reader.group.ui.TitleLayout;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.MsgView;
import com.selmero.reader.util.ViewUtil;

import group15.SquareIconView;

import java.util.ArrayList;
import java.util.List;

public class MyClubsHolder extends RecyclerView.ViewHolder{
    /**
     * Kept so that bindData can hand it to the title's bindDetail on each bind.
     */
    private final View.OnClickListener listener;
    private TitleLayout title;
    private HorizontalScrollView scrollRoot;
    private NumberHorizontalLayout<UserReaderClubModelInfo.MyReaderClubs> gridContent;
    private FrameLayout defaultView;
    private final ClubAdapter adapter;
    /**
     * A reused buffer for the trimmed list; it is created on first need and cleared before each
     * refill.
     */
    List<UserReaderClubModelInfo.MyReaderClubs>clubs;

    public MyClubsHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        this.listener = listener;
        title = itemView.findViewById(R.id.item_title);
        scrollRoot = itemView.findViewById(R.id.grid_root);
        gridContent = itemView.findViewById(R.id.grid_content);
        defaultView = itemView.findViewById(R.id.iv_default);
        // The placeholder button gets a left-to-right theme gradient background.
        itemView.findViewById(R.id.iv_default_bt).setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                itemView.getResources().getDimensionPixelSize(R.dimen.dp_14)));
        // The adapter is created once per holder; bindData only replaces its data through
        // gridContent.setData.
        adapter = new ClubAdapter(itemView.getContext(), listener);
        gridContent.setAdapter(adapter);
        // Type 12 is shared with the subtitle and the create tile, so the listener sees the same
        // type for all three.
        defaultView.setTag(R.id.dynamic_item_type,12);
        defaultView.setOnClickListener(listener);

        itemView.getResources().getDimensionPixelSize(R.dimen.dp_5);
        title.subtitleText.setTextColor(PluginRely.getHighlightColor());

        title.moreText.setTag(R.id.dynamic_item_type,10);
        title.subtitleText.setTag(R.id.dynamic_item_type,12);
    }

    public void bindData(UserReaderClubModelInfo data, int position){
        List<UserReaderClubModelInfo.MyReaderClubs> lists = data.getMyParty();
        // Position tags are refreshed first, since this holder may now show a different row.
        title.moreText.setTag(R.id.dynamic_item_position,position);
        title.subtitleText.setTag(R.id.dynamic_item_position,position);
        // The more label is "更多" only when there is at least one club; isAllowCreate is also
        // passed through to the title.
        title.bindDetail("我的读书会",
                "", false, null, -1,
                lists!=null && !lists.isEmpty()?"更多":"", R.string.icon_arrow_right,
                false, data.isAllowCreate(), listener);

        // A null or empty list hides the title and the strip and shows the placeholder instead.
        if(lists!=null && !lists.isEmpty()) {
            // at most seven clubs are shown in the row
            if (lists.size()>=8){
                if (clubs==null){
                    clubs = new ArrayList<>();
                }
                // Cleared because the buffer still holds the clubs from the previous bind.
                clubs.clear();
                for (int i = 0; i <7 ; i++) {
                    clubs.add(lists.get(i));
                }
                // From here on the trimmed buffer is what is shown.
                lists = clubs;
            }

            // a null entry stands for the "create club" tile; added to a copy, so a rebind of the
            // same data adds no second one
            if(data.isAllowCreate()) {
                lists = new ArrayList<>(lists);
                // Example: seven shown clubs plus create permission give eight tiles, the last one
                // being the create tile.
                lists.add(null);
            }

            title.setVisibility(View.VISIBLE);
            scrollRoot.setVisibility(View.VISIBLE);
            defaultView.setVisibility(View.GONE);
            // setData receives the caller's list, the shared buffer or a fresh copy, depending on
            // the two branches above.
            gridContent.setData(lists);
        }else{
            title.setVisibility(View.GONE);
            scrollRoot.setVisibility(View.GONE);
            defaultView.setVisibility(View.VISIBLE);
            // The placeholder's type tag was set in the constructor; only its position is set
            // here.
            defaultView.setTag(R.id.dynamic_item_position,position);
        }
    }

    /**
     * Maps club entries to tiles. Its click listener is the holder's own, so tile clicks reach the
     * same handler as the title and the placeholder.
     */
    static class ClubAdapter extends BaseListAdapter<UserReaderClubModelInfo.MyReaderClubs,BaseListViewHolder>{
        private final View.OnClickListener itemClickListener;

        public ClubAdapter(Context context, View.OnClickListener listener) {
            super(context);
            itemClickListener = listener;
        }

        @Override
        public BaseListViewHolder<View> onCreateViewHolder(Context context, int viewType) {
            // Looks up the item at index viewType; a null item gets the create tile and anything
            // else a club tile.
            if(getItem(viewType) ==null){
                return new CreateClubHolder(context);
            }
            return new ClubItemHolder(context);
        }

        @Override
        public void onBindHolder(BaseListViewHolder viewHolder, UserReaderClubModelInfo.MyReaderClubs data, int position) {
            // The create tile has no data to show, so it only needs its tags and the listener.
            if (viewHolder instanceof CreateClubHolder){
                ((CreateClubHolder) viewHolder).itemView.setTag(R.id.dynamic_item_position,position);
                ((CreateClubHolder) viewHolder).itemView.setTag(R.id.dynamic_item_type,12);
                ((CreateClubHolder) viewHolder).itemView.setOnClickListener(itemClickListener);
                return;
            }
            ((ClubItemHolder)viewHolder).itemView.setTag(R.id.dynamic_item_position,position);
            ((ClubItemHolder)viewHolder).itemView.setTag(R.id.dynamic_item_type,11);
            ((ClubItemHolder)viewHolder).itemView.setOnClickListener(itemClickListener);

            GlideLoader.setCoverCircleRadius(((ClubItemHolder)viewHolder).coverImage,data.getAvatar(),0, 20);
            ((ClubItemHolder)viewHolder).nameView.setText(data.getName());
            ((ClubItemHolder)viewHolder).unreadBadge.setMun(data.getUnread());
        }
    }

    /**
     * Builds the create tile in code: an icon_import glyph on a rounded item background with the
     * label "创建读书会" under it, laid out like a club tile without the badge.
     */
    static class CreateClubHolder extends BaseListViewHolder<View>{

        public CreateClubHolder(Context context) {
            super(context);
        }

        @Override
        public View getItemView(Context context) {
            FrameLayout rootView = new FrameLayout(context);
            LinearLayout columnRoot = new LinearLayout(context);
            columnRoot.setOrientation(LinearLayout.VERTICAL);
            IconView coverImage = new SquareIconView(context);
            coverImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            columnRoot.addView(coverImage);
            coverImage.setGravity(Gravity.CENTER);
            coverImage.setBackground(ViewUtil.radiusThemeDrawable(20,20,20,20, ContextCompat.getColor(context,R.color.item_bg_color)));
            coverImage.setTextSize(24);
            coverImage.setText(context.getResources().getString(R.string.icon_import));
            coverImage.setTextColor(ContextCompat.getColor(context,R.color.text_one_level_color));

            TextView nameView = new TextView(context);
            nameView.setTextSize(12f);
            nameView.setTextColor(ContextCompat.getColor(context,R.color.text_one_level_color));
            nameView.setMaxLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setText("创建读书会");
            LinearLayout.LayoutParams nameViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameViewParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
            columnRoot.addView(nameView,nameViewParams);

            // The dp_4 top margin matches the club tile, so both kinds of tile line up in the
            // strip.
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootParams.topMargin =  context.getResources().getDimensionPixelSize(R.dimen.dp_4);
            rootView.addView(columnRoot,rootParams);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return rootView;
        }
    }

    /**
     * Club tile holder. Its three view fields are filled in getItemView rather than in the
     * constructor, and onBindHolder writes into them.
     */
    static class ClubItemHolder extends BaseListViewHolder<View>{
        SquareImageView coverImage;
        TextView nameView;
        MsgView unreadBadge;
        public ClubItemHolder(Context context) {
            super(context);
        }

        @Override
        public View getItemView(Context context) {
            FrameLayout rootView = new FrameLayout(context);

            LinearLayout columnRoot = new LinearLayout(context);
            columnRoot.setOrientation(LinearLayout.VERTICAL);
            coverImage = new SquareImageView(context);
            // Cover and name stack vertically in the column, with the name dp_8 below the cover.
            LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            coverImage.setLayoutParams(coverParams);
            columnRoot.addView(coverImage);

            nameView = new TextView(context);
            nameView.setTextSize(12f);
            nameView.setTextColor(ContextCompat.getColor(context,R.color.text_one_level_color));
            nameView.setMaxLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams nameViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameViewParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
            columnRoot.addView(nameView,nameViewParams);

            // The dp_4 top margin pushes the column down, while the badge sits at the top end of
            // the frame and can overlap the cover's corner.
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootParams.topMargin =  context.getResources().getDimensionPixelSize(R.dimen.dp_4);
        rootView.addView(columnRoot,rootParams);

            unreadBadge = new MsgView(context);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            badgeParams.gravity = Gravity.END;
            // Added after the column, so FrameLayout draws the badge on top of the cover.
            rootView.addView(unreadBadge,badgeParams);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rootView;

    }
   }
}
