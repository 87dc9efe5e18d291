// Stand-in for the host app's CommonVpPresenter (the host app is absent).
package com.selmero.reader.ui.fragment.common.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;

import java.util.ArrayList;
import java.util.List;

/** Supplies the tabs and page fragments of a CommonVpFragment and handles its results. */
public class CommonVpPresenter extends FragmentPresenter<CommonVpFragment> {
    private final List<ChannelPage> channelPages = new ArrayList<>();

    public CommonVpPresenter(CommonVpFragment view) {
        super(view);
    }

    public List<ChannelPage> getChannelPage() {
        return channelPages;
    }

    public BaseFragment initFragment(int position, Bundle bundle) {
        throw new IllegalStateException(getClass().getName() + " must make the page fragments");
    }

    public void result(int requestCode, int resultCode, Intent data) {
    }
}
