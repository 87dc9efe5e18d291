/*
 * Supplies a two-tab pager, "全部" with channel "0" and "管理" with channel "1". Each tab is a
 * CommonListFragment driven by a ReadingClubPresenter built from its channel id. The presenter
 * also paints the root view in the app theme color and passes activity results to the fragment of
 * the current tab.
 */
package com.selmero.reader.group.dynamic.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selmero.reader.group.R;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonVpPresenter;

import java.util.ArrayList;
import java.util.List;

//我的——更多—社团，跟频道一样
public class MeMoreClubPresenter extends CommonVpPresenter {
    /**
     * The order here sets the tab order, and the positions used by initFragment and result index
     * into this list.
     */
    private final List<ChannelPage> pages;

    public MeMoreClubPresenter(CommonVpFragment commonVpFragment) {
        super(commonVpFragment);
        pages = new ArrayList<>();
        pages.add(new ChannelPage("全部", "0"));
        pages.add(new ChannelPage("管理", "1"));
    }

    public List<ChannelPage> getChannelPage() {
        return pages;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().getRootView().setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.app_theme_color));
    }

    public BaseFragment<?> initFragment(int position, Bundle bundle) {
        CommonListFragment fragment = new CommonListFragment();
        // The channel id string is parsed to an int, so "1" gives ReadingClubPresenter(fragment,
        // 1).
        fragment.setPresenter(new ReadingClubPresenter(fragment, Integer.parseInt(getChannelPage().get(position).getChannelId())));
        Bundle b = new Bundle();
        // The list fragment is told to hide its own title.
        b.putBoolean("isShowTitle", false);
        fragment.setArguments(b);
        return fragment;
    }

    public void result(int requestCode, int resultCode, Intent data) {
        int index = getView().getTbViewPager().getViewPager().getCurrentItem();
        // A tab whose fragment client or fragment is not set yet gets no result, and the result is
        // dropped.
        if (null != pages.get(index).mFragmentClient && null != pages.get(index).mFragmentClient.getFragment()) {
            pages.get(index).mFragmentClient.getFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
