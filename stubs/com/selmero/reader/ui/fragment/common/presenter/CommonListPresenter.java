// Stand-in for the host app's CommonListPresenter (the host app is absent).
package com.selmero.reader.ui.fragment.common.presenter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.fragment.common.CommonListFragment;

/** Supplies the rows of a CommonListFragment and handles its refresh, load-more and results. */
public class CommonListPresenter extends FragmentPresenter<CommonListFragment> {

    public CommonListPresenter(CommonListFragment view) {
        super(view);
    }

    public int getItemCount() {
        return 0;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    public void onRefresh() {
    }

    public void onLoadMore() {
    }

    public void result(int requestCode, int resultCode, Intent data) {
    }
}
