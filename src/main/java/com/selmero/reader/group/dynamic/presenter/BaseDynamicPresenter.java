/*
 * Keeps a shared list of records for a fragment presenter and reads or changes it under one lock;
 * subclasses assign infos, fill it and override the empty request and navigation hooks.
 */
package com.selmero.reader.group.dynamic.presenter;

import android.content.Intent;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;

import java.util.List;

public class BaseDynamicPresenter<D, F extends BaseFragment<?>> extends FragmentPresenter<F> {
    /**
     * Stays null until a subclass assigns it. getDataFromIndex and getDataCount treat null as
     * empty, while dataLastIndex, isEmpty and clear need it set.
     */
    public List<D> infos;
    /**
     * A zero-length array used only as the monitor for every access to infos here and in
     * subclasses.
     */
    public final Object[] lock = new Object[0];

    public boolean isMaster() {
        return false;
    }

    public boolean isAllowComments() {
        return true;
    }

    public boolean isAllowLike() {
        return true;
    }

    public BaseDynamicPresenter(F view) {
        super(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setLoad(boolean load) {

    }

    public void refresh() {
    }

    public void requestData(int current) {
    }

    public void result(int requestCode, int resultCode, Intent data) {
    }

    //请求更多加载
    public void requestMore() {
    }

    public void refreshData() {
    }

    public void gotoOther(int mode, int position) {
    }

    public D getDataFromIndex(int index) {
        synchronized (lock) {
            // An index of -1, or one at or past the end, yields null instead of an exception.
            return infos == null || index == -1 || index >= infos.size() ? null : infos.get(index);
        }
    }

    //显示数据的总条数
    public int getDataCount() {
        synchronized (lock) {
            return infos == null ? 0 : infos.size();
        }
    }

    public int dataLastIndex() {
        synchronized (lock) {
            // An empty list gives -1.
            return infos.size() - 1;
        }
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return infos.isEmpty();
        }
    }

    public void clear() {
        synchronized (lock) {
            infos.clear();
        }
    }
}
