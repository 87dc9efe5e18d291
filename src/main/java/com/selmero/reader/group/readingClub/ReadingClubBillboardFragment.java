/*
 * Shows reading-club rankings as a tab pager, one list page per channel supplied by
 * BillboardPresenter. onCreate reads the starting tab from the "index" argument. onViewCreated
 * then builds the title bar, styles the tabs, installs a BillboardPagerAdapter over the
 * presenter's channel list and selects that tab, so onCreate must run first. Each page is a
 * CommonListFragment driven by a ReadingClubPresenter for its channel. Activity and fragment
 * results go to the page currently shown, then to the base class.
 */
package com.selmero.reader.group.readingClub;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selmero.reader.group.dynamic.presenter.ReadingClubPresenter;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentWrapper;
import com.selmero.reader.ui.adapter.PageAdapter2;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.titlebar.TitleBar;

import group1.Colors;
import group1.Ids;
import group1.Layouts;

import java.util.List;

/**
 * 读书会榜单
 */
public class ReadingClubBillboardFragment extends BaseFragment<BillboardPresenter> {
    private TitleBar titleBar;
    private TbViewPager viewPager;
    /**
     * Tab selected when the view is built; 0 unless the arguments carry "index".
     */
    private int currentIndex;

    public ReadingClubBillboardFragment() {
        // Set in the constructor so mPresenter exists before initViews or any result callback
        // reads the channel list.
        setPresenter(new BillboardPresenter(this));
    }

    private void initViews(View rootView) {
        titleBar = rootView.findViewById(Ids.billboardTitleBar);
        viewPager = rootView.findViewById(Ids.billboardPager);
        titleBar.setImmersive(true);
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(this::onNavigationClick);
        titleBar.setTitleCenter("读书会榜");

        // 检查 getContext() 是否为 null
        if (getContext() == null) {
            // 如果 Context 为 null，则不设置背景颜色，避免 NullPointerException
            return;
        }

        // The early return above also skips this tab styling and the adapter setup below, so
        // without a Context the pager gets no pages.
        viewPager.getTabLayout().setTabMode(1);
        viewPager.getTabLayout().setTabGravity(0);
        viewPager.setBackgroundColor(ContextCompat.getColor(getContext(), Colors.pagerBackground));
        viewPager.getTabLayout().setBackgroundColor(ContextCompat.getColor(getContext(), Colors.tabBackground));
        viewPager.updateTabSelectedIndicator();
        // The same presenter list is indexed by the current pager item in the result handlers, so
        // page positions and list indices must stay aligned.
        viewPager.getViewPager().setAdapter(new BillboardPagerAdapter(this, mPresenter.getChannelList()));
        // Applied after the adapter is set so the index refers to existing pages.
        viewPager.getViewPager().setCurrentItem(currentIndex);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the page currently shown, not to every page. viewPager must already be set
        // by initViews, so results arriving before the view is created fail here.
        FragmentWrapper client = mPresenter.getChannelList().get(viewPager.getViewPager().getCurrentItem()).getFragmentClient();
        // A page whose fragment has not been created yet receives nothing.
        if (client != null && client.getFragment() != null) {
            client.getFragment().onActivityResult(requestCode,resultCode,data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing key yields 0, and a missing arguments bundle leaves the field at its
            // default 0.
            currentIndex = bundle.getInt("index", 0);
        }
    }

    @SuppressLint("MissingInflatedId")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.readingClubBillboard, container, false);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Same routing as onActivityResult: only the visible page's fragment gets the result, and
        // viewPager must already be initialised.
        FragmentWrapper client = mPresenter.getChannelList().get(viewPager.getViewPager().getCurrentItem()).getFragmentClient();
        if (client != null && client.getFragment() != null) {
            client.getFragment().onFragmentResult(requestCode,resultCode,data);
        }

        super.onFragmentResult(requestCode, resultCode, data);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are set up before the base class's onViewCreated runs.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds one list fragment per channel position on demand.
     */
    static class BillboardPagerAdapter extends PageAdapter2 {

        public BillboardPagerAdapter(BaseFragment fragment, List channels) {
            super(fragment, channels);
        }

        @Override
        public BaseFragment initFragment(int position, Bundle bundle) {
            CommonListFragment fragment =  new CommonListFragment();
            fragment.setPresenter(new ReadingClubPresenter(fragment, ((BillboardPresenter.BillboardChannel) mChannelList.get(position)).type));
            // The incoming bundle is replaced, so anything the caller put in it is dropped. Pages
            // share the fixed search path and differ only in presenter type and rankType.
            bundle = new Bundle();
            bundle.putBoolean("isShowTitle", false);
            bundle.putBoolean("resumeRefresh", true);
            bundle.putString("path", "/api/front/reading/search");
            bundle.putString("rankType", ((BillboardPresenter.BillboardChannel) mChannelList.get(position)).getId());
            fragment.setArguments(bundle);
            return fragment;
        }
    }

}
