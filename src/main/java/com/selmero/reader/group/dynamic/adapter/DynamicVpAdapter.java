/*
 * Builds the pages of a channel pager from its ChannelPage list, choosing a fragment and its
 * arguments by channel id. "readingParty" gives a reader-club DynamicFragment. Both group ids give
 * a DiscoverChildFragment tied to the owning DiscoverFragment. Any other id must parse as an
 * integer and becomes the channel of a plain DynamicFragment.
 */
package com.selmero.reader.group.dynamic.adapter;

import android.os.Bundle;
import android.util.Log;

import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.fragment.DiscoverChildFragment;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.adapter.PageAdapter;

import java.util.List;

public class DynamicVpAdapter extends PageAdapter {

    /**
     * Kept so group pages can be constructed with a reference to the owning DiscoverFragment.
     */
    private final DiscoverFragment parent;
    public DynamicVpAdapter(DiscoverFragment parentFragment,List<ChannelPage> channelList) {
        super(parentFragment, channelList);
        parent = parentFragment;
    }

    @Override
    public BaseFragment<?> initFragment(int position, Bundle bundle) {
        String channel = ((ChannelPage) getChannelList().get(position)).getChannelId();
        switch (channel) {
            // Only this branch sets "type", which makes DynamicFragment choose ReaderClubPresenter
            // and the reader-club view types.
            case "readingParty": // 读书会
                DynamicFragment dynamicFragment = new DynamicFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("pageTag", "readingClub");
                bundle1.putInt("type", DynamicFragment.Page_readerClub);
                dynamicFragment.setArguments(bundle1);
                return dynamicFragment;
            case "metaGroup":
            case "meta_group": // 组
                DiscoverChildFragment discoverChildFragment = new DiscoverChildFragment(parent);
                Bundle childBundle = new Bundle();
                childBundle.putBoolean(DiscoverChildFragment.key_isInitData, true);
                childBundle.putBoolean(DiscoverChildFragment.key_isSendDynamic, false);
                discoverChildFragment.setArguments(childBundle);
                return discoverChildFragment;
            // No "type" is set here, so DynamicFragment falls back to Page_normal. For example,
            // channel "41" gives channel 41 with type 0. A non-numeric id makes parseInt throw
            // NumberFormatException.
            default:
                Log.e("DynamicVpAdapter", "initFragment=" + position);
                DynamicFragment dynamicFragment1 = new DynamicFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("channel", Integer.parseInt(channel));
                dynamicFragment1.setArguments(bundle2);
                return dynamicFragment1;
        }
    }
}
