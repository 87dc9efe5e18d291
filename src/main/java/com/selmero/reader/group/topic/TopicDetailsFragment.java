/*
 * Builds a collapsible topic detail screen. The title fades in as the header collapses. The title
 * bar gets two icon menus. A header shows the cover, name, count and description. A tab strip sits
 * above a view pager. The pager adapter caches one holder per page position. It reattaches a
 * cached page view to the pager, and calls the holder's request method once, the first time its
 * page becomes the primary item. Each page holds a list with its own adapter.
 */
package com.selmero.reader.group.topic;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.hodler.ViewHolder1;
import com.selmero.reader.mvp.CeilingBaseFragment;
import com.selmero.reader.ui.titlebar.Menu;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailsFragment extends CeilingBaseFragment<TopicDetailsPresenter> {

    private ImageView mTopicCover;
    private TextView mTopicName;
    private TextView mTopicNum;
    private TextView mTopicDes;

    public TopicDetailsFragment() {
        setPresenter(new TopicDetailsPresenter(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registers the offset listener before the base class's onViewCreated runs.
        configRoot();
        super.onViewCreated(view, savedInstanceState);

        // The title starts hidden; the offset listener from configRoot raises its alpha as the
        // header collapses.
        getTitleBar().getTitleView().setAlpha(0);


        getTitleBar().addMenu(new Menu<IconView>() {
            @Override
            public IconView getMenuView() {
                int dp8 = getResources().getDimensionPixelSize(R.dimen.dp_8);
                IconView iconView = new IconView(getContext());
                iconView.setText(getResources().getString(R.string.ic_add));
                iconView.setTextSize(22);
                iconView.setGravity(Gravity.CENTER);
                // Both icons get 8dp of padding on the left and 16dp on the right.
                iconView.setPadding(dp8, 0, dp8 + dp8, 0);
                iconView.setLayoutParams(new TitleBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                iconView.setOnClickListener(v -> {
                });
                return iconView;
            }
        });
        getTitleBar().addMenu(new Menu<IconView>() {
            @Override
            public IconView getMenuView() {
                int dp8 = getResources().getDimensionPixelSize(R.dimen.dp_8);
                IconView iconView = new IconView(getContext());
                iconView.setText(getResources().getString(R.string.icon_dialog_share));
                iconView.setTextSize(22);
                iconView.setGravity(Gravity.CENTER);
                iconView.setPadding(dp8, 0, dp8 + dp8, 0);
                iconView.setLayoutParams(new TitleBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                iconView.setOnClickListener(v -> {
                });
                return iconView;
            }
        });
        // Inflated without a parent; its layout params come from the addView into getHeadRoot.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_topic_details_layout, null, false);
        mTopicCover = headerView.findViewById(R.id.topicCover);
        mTopicName = headerView.findViewById(R.id.topicName);
        mTopicNum = headerView.findViewById(R.id.topicNum);
        mTopicDes = headerView.findViewById(R.id.topicDes);


        getHeadRoot().addView(headerView);


        int dp12 = getResources().getDimensionPixelSize(R.dimen.dp_12);
        // The cast requires the tab layout's params to be LinearLayout params; the 12dp margins
        // inset it to match the rounded background below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getTabLayout().getLayoutParams();
        layoutParams.leftMargin = dp12;
        layoutParams.rightMargin = dp12;
        getTabLayout().setBackground(ViewUtil.radiusThemeDrawable(
                dp12,
                dp12,
                0,
                0,
                ContextCompat.getColor(getContext(), R.color.app_theme2_color)));


    }

    @Override
    public void updateViewData() {
        getTabLayout().setTabGravity(2);
        getTabLayout().setTabMode(0);
        // Each call installs a fresh adapter, dropping any page holders cached by the previous
        // one.
        getViewPager().setAdapter(new TabPagerAdapter());
    }

    static class TabPagerAdapter extends PagerAdapter {
        /**
         * Keyed by page position. destroyItem removes the entry, so a page that scrolls back in
         * gets a new holder, and its request flag starts false again.
         */
        Map<Integer, TabPagerViewHolder> viewHolders = new HashMap<>();

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so a page's key object is its view.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            viewHolders.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabPagerViewHolder holder = viewHolders.get(position);

            if (holder == null) {

                View view = View.inflate(container.getContext(), R.layout.pager_topic_list_layout, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new TabPagerViewHolder(view);
            }

            // A view that still has a parent cannot be added to another ViewGroup (Android throws
            // IllegalStateException), so it is detached first.
            if (holder.pagerView.getParent() != null) {
                ((ViewGroup) holder.pagerView.getParent())
                        .removeView(holder.pagerView);
            }

            container.addView(holder.pagerView);

            viewHolders.put(position, holder);
            return holder.pagerView;

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // setPrimaryItem runs repeatedly during scrolling; the isRequest check limits request
            // to one call per holder.
            TabPagerViewHolder holder = viewHolders.get(position);
            if (holder == null || holder.isRequest) {
                return;
            }
            holder.request();
        }
    }


    static class TabPagerViewHolder {
        private final View pagerView;
        /**
         * Set by request and read by setPrimaryItem, so each holder requests once.
         */
        private boolean isRequest = false;


        private SuperRecycleView mRecyclerView;
        private EmptyViewGroup mEmptyView;


        public TabPagerViewHolder(View pagerView) {
            this.pagerView = pagerView;
            mRecyclerView = pagerView.findViewById(R.id.recyclerView);
            mEmptyView = pagerView.findViewById(R.id.emptyView);

            // The list's layout manager and adapter are set once, when the holder is built.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(pagerView.getContext()));
            mRecyclerView.setAdapter(new TabPagerChildAdapter());
        }


        public void request() {
            // Marks the holder as requested before any loading happens.
            isRequest = true;


        }
    }


    static class TabPagerChildAdapter extends RecyclerView.Adapter<ViewHolder1> {

        @NonNull
        @Override
        public ViewHolder1 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The list item is created with a null second argument.
            return new ViewHolder1(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_holder1_layout, null, false), null);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder1 viewHolder1, int i) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    private void configRoot() {
        setOnOffsetChangedListener((verticalOffset, minHeight) -> {
            // The title's alpha is the collapsed distance over the collapsible range. For example,
            // a toolbar 300 high with minHeight 100 has a range of 200; an offset of -100 gives
            // alpha 0.5, and -200 gives 1.
            float changeHeight = Math.abs(verticalOffset);
            float scrollHeight = (getToolbarLayout().getHeight() - minHeight);
            float alphaFloat = changeHeight / scrollHeight;
            getTitleBar().getTitleView().setAlpha(alphaFloat);
        });
    }

}
