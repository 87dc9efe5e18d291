// Stand-in for the host app's PageAdapter2 (the host app is absent).
package com.selmero.reader.ui.adapter;

import com.selmero.reader.mvp.BaseFragment;

import java.util.List;

/** A fragment pager like PageAdapter, for subclasses that read the channels from mChannelList. */
public abstract class PageAdapter2 extends PageAdapter {

    public PageAdapter2(BaseFragment parent, List channels) {
        super(parent, channels);
    }
}
