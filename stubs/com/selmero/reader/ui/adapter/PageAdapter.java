// Stand-in for the host app's PageAdapter (the host app is absent).
package com.selmero.reader.ui.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager whose pages are fragments, one per channel, made by initFragment and added as child
 * fragments of the parent (or of the activity when the parent is not attached). A ChannelPage
 * channel gets its fragment in mFragmentClient and gives the page title.
 */
public abstract class PageAdapter extends PagerAdapter {
    protected List mChannelList;
    private final BaseFragment mParent;
    private final List<Page> mPages = new ArrayList<>();
    private FragmentManager mManager;
    private FragmentTransaction mTransaction;
    private BaseFragment mPrimary;
    private ViewPager mViewPager;

    private static final class Page {
        final Object channel;
        final BaseFragment fragment;

        Page(Object channel, BaseFragment fragment) {
            this.channel = channel;
            this.fragment = fragment;
        }
    }

    public PageAdapter(BaseFragment parent, List channels) {
        mParent = parent;
        mChannelList = channels == null ? new ArrayList() : channels;
    }

    public abstract BaseFragment initFragment(int position, Bundle bundle);

    public List getChannelList() {
        return mChannelList;
    }

    public void setChannelList(List channels) {
        mChannelList = channels == null ? new ArrayList() : channels;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public BaseFragment getCurrentFragment() {
        if (mViewPager != null) {
            Page page = findByChannel(mViewPager.getCurrentItem());
            if (page != null) return page.fragment;
        }
        return mPrimary;
    }

    @Override
    public int getCount() {
        List list = getChannelList();
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object channel = getChannelList().get(position);
        if (channel instanceof ChannelPage) return ((ChannelPage) channel).name;
        return channel == null ? "" : channel.toString();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) container.setId(View.generateViewId());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object channel = getChannelList().get(position);
        Page page = findByChannel(position);
        if (page == null) {
            page = new Page(channel, initFragment(position, new Bundle()));
            mPages.add(page);
            if (channel instanceof ChannelPage) {
                ((ChannelPage) channel).mFragmentClient = new FragmentWrapper(page.fragment);
            }
            transaction(container).add(container.getId(), page.fragment);
        } else {
            transaction(container).attach(page.fragment);
        }
        return page.fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Page page = findByFragment(object);
        if (page == null) return;
        if (indexOfChannel(page.channel) < 0) {
            mPages.remove(page);
            if (page.channel instanceof ChannelPage && ((ChannelPage) page.channel).mFragmentClient != null
                    && ((ChannelPage) page.channel).mFragmentClient.getFragment() == page.fragment) {
                ((ChannelPage) page.channel).mFragmentClient = null;
            }
            transaction(container).remove(page.fragment);
        } else {
            transaction(container).detach(page.fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A page that becomes the shown one is started again, so a page marked for reload loads.
        if (mPrimary != null && object != mPrimary && ((BaseFragment) object).getPresenter() != null) {
            ((BaseFragment) object).getPresenter().onStart();
        }
        mPrimary = (BaseFragment) object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction == null) return;
        FragmentTransaction transaction = mTransaction;
        mTransaction = null;
        if (mManager.isDestroyed()) return;
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException busy) {
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        Page page = findByFragment(object);
        int index = page == null ? -1 : indexOfChannel(page.channel);
        return index < 0 ? POSITION_NONE : index;
    }

    private FragmentTransaction transaction(ViewGroup container) {
        if (mTransaction == null) {
            mManager = manager(container.getContext());
            mTransaction = mManager.beginTransaction();
        }
        return mTransaction;
    }

    private FragmentManager manager(Context context) {
        if (mParent != null && mParent.getActivity() != null) return mParent.getChildFragmentManager();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) return ((Activity) context).getFragmentManager();
        throw new IllegalStateException("PageAdapter needs an attached parent fragment or an Activity");
    }

    private Page findByChannel(int position) {
        List list = getChannelList();
        if (list == null || position < 0 || position >= list.size()) return null;
        Object channel = list.get(position);
        for (Page page : mPages) {
            if (page.channel == channel) return page;
        }
        return null;
    }

    private Page findByFragment(Object fragment) {
        for (Page page : mPages) {
            if (page.fragment == fragment) return page;
        }
        return null;
    }

    private int indexOfChannel(Object channel) {
        List list = getChannelList();
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == channel) return i;
        }
        return -1;
    }
}
