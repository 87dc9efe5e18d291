// Stand-in for the host app's BaseMainPresenter (the host app is absent).
package com.selmero.reader.main.base;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;

public class BaseMainPresenter<V extends BaseFragment> extends FragmentPresenter<V> {

    public BaseMainPresenter(V view) {
        super(view);
    }

    public void update(Object data) {
    }

    public String getMainTabTag() {
        return null;
    }

    public void gotoRelease() {
    }
}
