/*
 * Tab-and-pager screen embedded in a DiscoverFragment, which calls its lifecycle methods by hand.
 * Its root is a TbViewPager whose tab layout, optional add icon and back icon are set from
 * argument flags and from calls made by the parent. setChannel creates the DynamicVpAdapter on the
 * first call and replaces its channel list after that. onStart and onActivityResult are passed on
 * to the adapter's current page fragment.
 */
package com.selmero.reader.group.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.adapter.DynamicVpAdapter;
import com.selmero.reader.group.presenter.DiscoverChildPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.drawable.SizeDrawable;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.widget.IconView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverChildFragment extends BaseFragment<DiscoverChildPresenter> {
    private DynamicVpAdapter vpAdapter;
    private TbViewPager tb_vp;
    private View rootView;
    /**
     * The parent that hosts this fragment; it supplies the context, the adapter's owner and the
     * presenter used by the add icon.
     */
    private final DiscoverFragment baseFragment;
    /**
     * Argument keys read by getBoolean; a missing key or missing arguments count as false.
     */
    public static String key_isSendDynamic = "isSendDynamic";
    public static String key_isTabCenter = "isTabCenter";
    public static String key_isInitData = "isInitData";

    public TbViewPager getTb_vp() {
        return tb_vp;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tb_vp = new TbViewPager(inflater.getContext());
        rootView = tb_vp;
        tb_vp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    public DiscoverChildFragment(DiscoverFragment baseFragment) {
        super();
        setPresenter(new DiscoverChildPresenter(this));
        this.baseFragment = baseFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView and updateTheme both need tb_vp, which onCreateView must have created first;
        // super runs last, after the channels may be set.
        initView();
        updateTheme();
        initData();
        super.onViewCreated(view, savedInstanceState);
    }

    private boolean getBoolean(String key) {
        return getArguments() == null ? false : getArguments().getBoolean(key);
    }

    private void initData() {
        // DiscoverFragment writes false for this flag in both of its branches, so when hosted
        // there the channels come from setChannel instead.
        if (!getBoolean(key_isInitData)) return;
        List<ChannelPage> pages = new ArrayList<>();
        pages.add(new ChannelPage("全部", String.valueOf(0)));
        pages.add(new ChannelPage("书摘", String.valueOf(11)));
        pages.add(new ChannelPage("笔记", String.valueOf(31)));
        pages.add(new ChannelPage("书评", String.valueOf(41)));
        setChannel(pages);
    }

    private void initView() {
        // Removes the earlier icons so that repeated calls, such as from resetTab, do not stack
        // add icons.
        tb_vp.getMenuRoot().removeAllViews();
        tb_vp.getMenuRoot().setVisibility(View.VISIBLE);

        if (getBoolean(key_isTabCenter)) {
            tb_vp.getTabLayout().setTabGravity(1);
        } else {
            tb_vp.getTabLayout().setTabMode(0);
            tb_vp.getTabLayout().setTabGravity(2);
        }
        // Without the send flag no add icon is added, and the menu root stays visible but empty.
        if (!getBoolean(key_isSendDynamic)) return;
        IconView iconView = new IconView(getContext());
        iconView.setText(getResources().getString(R.string.ic_add));
        iconView.setTextSize(22F);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_two_level_color));
        int dp12 = getResources().getDimensionPixelSize(R.dimen.dp_12);
        iconView.setPadding(dp12, 0, dp12, 0);
        iconView.setOnClickListener(v -> {
            // Posting is handled by the parent's presenter, not by this fragment's own presenter.
            baseFragment.getPresenter().gotoRelease();
        });
        tb_vp.getMenuRoot().addView(iconView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Activity getContext() {
        // Returns the parent's context, since this fragment's view is hosted inside the parent's
        // layout.
        return baseFragment.getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes onStart to the visible page so it can make its first load, such as
        // ReadingClubPresenter's isLoad-guarded request.
        if (null != vpAdapter && vpAdapter.getCurrentFragment() != null) {
            vpAdapter.getCurrentFragment().onStart();
        }
    }

    public void setChannel(List<ChannelPage> pages) {
        if (vpAdapter == null) {
            // The parent is passed as the adapter's owner, and the adapter is bound to the inner
            // ViewPager after it is set on tb_vp.
            vpAdapter = new DynamicVpAdapter(baseFragment, pages);
            tb_vp.setAdapter(vpAdapter);
            vpAdapter.setViewPager(tb_vp.getViewPager());
        } else {
            vpAdapter.setChannelList(pages);
            vpAdapter.notifyDataSetChanged();
        }
    }

    public void updateTheme() {
        // Paints the selected-tab indicator with the highlight colour and its gradient colour; the
        // indicator must be a SizeDrawable or the cast throws.
        int[] colors = new int[]{PluginRely.getHighlightColor(), PluginRely.getHighlightGradientColor()};
        ((SizeDrawable) tb_vp.getTabLayout().getTabSelectedIndicator()).setColors(colors);
    }

    @Override
    public void onDestroy() {
        if (null != vpAdapter) {
            // Empties the adapter's channel list so its pages are dropped before this fragment is
            // destroyed.
            vpAdapter.setChannelList(new ArrayList<>());
            vpAdapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    public void resetTab(List<ChannelPage> pages) {
        // Rebuilds the menu and tab layout from the current flags before swapping in the new
        // channel list.
        initView();
        vpAdapter.setChannelList(pages);
        vpAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        vpAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    public int getPagerPosition() {
        // Returns 0 before the view exists.
        return tb_vp == null ? 0 : tb_vp.getViewPager().getCurrentItem();
    }

    public void setCurrentItem(int index) {
        tb_vp.getViewPager().setCurrentItem(index);
    }

    public void showBack(boolean isShow) {
        if (!isShow) {
            tb_vp.getIcBack().setVisibility(View.GONE);
            tb_vp.getIcBack().setOnClickListener(null);
            return;
        }
        tb_vp.getIcBack().setVisibility(View.VISIBLE);
        tb_vp.getIcBack().setOnClickListener(v -> {
            // Closes the parent that hosts this view when there is one, otherwise this fragment.
            if (baseFragment == null) {
                finish();
            } else {
                baseFragment.finish();
            }
        });
    }
}
