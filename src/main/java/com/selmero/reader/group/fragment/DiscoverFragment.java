/*
 * Discover screen that embeds a DiscoverChildFragment without a fragment transaction, building its
 * view by hand and calling its lifecycle methods itself. initData builds the channel list from the
 * current tenant and writes the child's display flags into childArguments. onViewCreated must run
 * initData before the child's onViewCreated and setChannel. Routing, refresh, theme and activity
 * results are passed down to the child and, through it, to the page fragments.
 */
package com.selmero.reader.group.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.presenter.DiscoverPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.widget.ThemeLinearLayout;
import com.selmero.reader.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment<DiscoverPresenter> {
    private List<ChannelPage> pages;

    public static final String pageType_reader = "readingParty";//读书会
    public static final String pageType_circle = "metaGroup";//圈子
    public static final String pageType_circle2 = "meta_group";
    public static final String pageType_all = "all";
    /**
     * Given to the child in the constructor; initData writes the child's flags here before the
     * child's onViewCreated reads them.
     */
    private final Bundle childArguments = new Bundle();
    private View rootView;
    private final DiscoverChildFragment childFragment ;
    private String pageType;

    public DiscoverFragment() {
        super();
        setPresenter(new DiscoverPresenter(this));
        childFragment = new DiscoverChildFragment(this);
        childFragment.setArguments(childArguments);
    }

    @Override
    public boolean routerPath(String path) {
        // The path value is not checked: any routed path switches to the first channel whose type
        // is pageType_reader, and if there is none it falls back to the default handling.
        if (pages != null && !pages.isEmpty()) {
            int index = -1;
            for (int i = 0; i < pages.size(); i++) {
                ChannelPage channelPage = pages.get(i);
                if (channelPage.getType().equals(DiscoverFragment.pageType_reader)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                childFragment.setCurrentItem(index);
                return true;
            }
        }

        return super.routerPath(path);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemeLinearLayout rootView = new ThemeLinearLayout(getContext());
        rootView.setTag("meta_group");
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.app_theme_color)));

        View topView = new View(getContext());
        // A blank view the height of the status bar sits above the child's content.
        rootView.addView(topView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getStatusBarHeight()));
        // The child's onCreateView is called directly, so its view is made here inside this
        // fragment's layout.
        View childView = childFragment.onCreateView(inflater, rootView, savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean("showBack", false)) {
            childFragment.showBack(true);
        }
        // Stores the hand-made view in the child's mView field, since the child is never attached
        // through a fragment transaction.
        Util.setField(childFragment, "mView", childView);
        // Zero height with weight 1 lets the child fill the height left under the status-bar
        // spacer.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;

        rootView.addView(childView, layoutParams);
        this.rootView = rootView;
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the child's onViewCreated, so its flags and pages are ready.
        initData();


        childFragment.onViewCreated(view, savedInstanceState);
        childFragment.setChannel(pages);
    }

    public boolean isReset() {

        // Reports a change when there is no tenant or when the tenant's channel list no longer
        // equals pages.
        Tenant currentTenant = UserDataManager.getInstance().getCurrentTenant();
        if (currentTenant != null) {
            return !pages.equals(currentTenant.getMetaGroupJson());
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        childFragment.onStart();
    }

    public void resetTab() {
        // Rebuilds pages and flags from the tenant, then has the child rebuild its tabs with the
        // new list.
        initData();
        childFragment.resetTab(pages);
    }

    private void initData() {
        List<ChannelPage> channelPages = null;
        Tenant currentTenant = UserDataManager.getInstance().getCurrentTenant();
        if (currentTenant != null) {
            channelPages = currentTenant.getMetaGroupJson();
        }
        // With no tenant, or no channel list, there is a single circle channel, which the next
        // check expands.
        if (channelPages == null) {
            channelPages = new ArrayList<>();
            channelPages.add(new ChannelPage("圈子", pageType_circle));
        }

        // A list made of only the circle channel becomes four fixed channels with type values 0,
        // 11, 31 and 41, shown as non-centred tabs. Any other list is used as it is, with centred
        // tabs.
        if (channelPages.size() == 1 && channelPages.get(0).type.equals(pageType_circle)) {
            channelPages.clear();

            pages = channelPages;
            pages.add(new ChannelPage("全部", String.valueOf(0)));
            pages.add(new ChannelPage("书摘", String.valueOf(11)));
            pages.add(new ChannelPage("笔记", String.valueOf(31)));
            pages.add(new ChannelPage("书评", String.valueOf(41)));

            // In both branches the child neither builds its own channels nor shows the add icon.
            childArguments.putBoolean(DiscoverChildFragment.key_isInitData, false);
            childArguments.putBoolean(DiscoverChildFragment.key_isSendDynamic, false);
            childArguments.putBoolean(DiscoverChildFragment.key_isTabCenter, false);
        } else {
            pages = channelPages;
            childArguments.putBoolean(DiscoverChildFragment.key_isInitData, false);
            childArguments.putBoolean(DiscoverChildFragment.key_isSendDynamic, false);
            childArguments.putBoolean(DiscoverChildFragment.key_isTabCenter, true);
        }
    }

    public void refreshFragments() {
        // Skips pages whose fragment has not been created, refreshes dynamic pages and recurses
        // into nested discover pages.
        for (ChannelPage s : pages) {
            if (s.mFragmentClient == null) {
                continue;
            }
            BaseFragment<?> baseFragment = s.mFragmentClient.getFragment();
            if (baseFragment == null) {
                continue;
            }
            if (baseFragment instanceof DynamicFragment) {
                ((DynamicFragment) baseFragment).refreshData();
            }
            if (baseFragment instanceof DiscoverFragment) {
                ((DiscoverFragment) baseFragment).refreshFragments();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the child, which hands it to the current page fragment.
        childFragment.onActivityResult(requestCode, resultCode, data);
    }

    public int getPagerPosition() {
        return childFragment.getPagerPosition();
    }


    public int getChannelSize() {
        return pages == null ? 0 : pages.size();
    }

    public ChannelPage getChannel(int i) {
        // Returns null only when pages is unset; otherwise the index must be within
        // getChannelSize().
        return pages != null ? pages.get(i) : null;
    }

    public void updateTheme() {
        // Restyles the root layout, then the child's tab indicator.
        if (rootView instanceof ThemeLinearLayout) {
            ((ThemeLinearLayout) rootView).updateStyle();
        }
        childFragment.updateTheme();
    }

    @Override
    public void onDetach() {
        // Detaches the child before this fragment, since no fragment manager does it.
        if (childFragment != null) {
            childFragment.onDetach();
        }
        super.onDetach();
    }
}
