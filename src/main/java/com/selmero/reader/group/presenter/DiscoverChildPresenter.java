/*
 * Presenter for the child discover fragment that only hands its view to FragmentPresenter and adds
 * nothing else.
 */
package com.selmero.reader.group.presenter;

import com.selmero.reader.group.fragment.DiscoverChildFragment;
import com.selmero.reader.mvp.FragmentPresenter;

/**
 * 圈子页面P层
 */
public class DiscoverChildPresenter extends FragmentPresenter<DiscoverChildFragment> {
    public DiscoverChildPresenter(DiscoverChildFragment view) {
        super(view);
    }
}
