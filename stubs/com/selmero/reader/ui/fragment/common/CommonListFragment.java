// Stand-in for the host app's CommonListFragment (the host app is absent).
package com.selmero.reader.ui.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.ui.widget.SwipeRefreshLayout;

/**
 * A list page: an optional title bar (arguments "isShowTitle", default true, and "showTitleText")
 * over a pull-to-refresh list with a state view; the presenter supplies rows and data.
 */
public class CommonListFragment extends BaseFragment<CommonListPresenter> {
    private TitleBar titleBar;
    private SwipeRefreshLayout refreshLayout;
    private SuperRecycleView recycleView;
    private EmptyViewGroup emptyView;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return mPresenter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            mPresenter.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return mPresenter == null ? 0 : mPresenter.getItemCount();
        }
    };

    public CommonListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout frame = new FrameLayout(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        frame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleBar = new TitleBar(context);
        Bundle args = getArguments();
        boolean showTitle = args == null || args.getBoolean("isShowTitle", true);
        if (showTitle) {
            titleBar.setImmersive(true);
            titleBar.setNavigationIconDefault();
            titleBar.setNavigationOnClickListener(v -> finish());
            titleBar.setTitleCenter(args == null ? null : args.getString("showTitleText"));
        } else {
            titleBar.setVisibility(View.GONE);
        }
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(context);
        refreshLayout = new SwipeRefreshLayout(context);
        recycleView = new SuperRecycleView(context);
        recycleView.setClipToPadding(false);
        refreshLayout.addView(recycleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new EmptyViewGroup(context);
        emptyView.setVisibility(View.GONE);
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recycleView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        RecyclerView.ItemDecoration decoration = mPresenter.getItemDecoration();
        if (decoration != null) recycleView.addItemDecoration(decoration);
        recycleView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> mPresenter.onRefresh());
        recycleView.setLoadMoreListener(() -> mPresenter.onLoadMore());
        emptyView.setOnReloadListener(() -> mPresenter.onRefresh());
        super.onViewCreated(view, savedInstanceState);
    }

    public SuperRecycleView getSuperRecycleView() {
        return recycleView;
    }

    @Override
    public void showLoading() {
        if (emptyView == null) return;
        if (adapter.getItemCount() == 0) emptyView.handleEmptyView(-3, null);
    }

    public void showError() {
        stopRefreshing();
        if (adapter.getItemCount() == 0) {
            emptyView.handleEmptyView(-1, null);
        } else {
            emptyView.handleEmptyView(0, null);
        }
    }

    public void showNoData() {
        stopRefreshing();
        adapter.notifyDataSetChanged();
        emptyView.handleEmptyView(-2, null);
    }

    public void showSuccess() {
        stopRefreshing();
        emptyView.handleEmptyView(0, null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) mPresenter.result(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (mPresenter != null) mPresenter.result(requestCode, resultCode, data);
    }

    private void stopRefreshing() {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        if (recycleView != null) recycleView.notifyMoreFinishAll(true);
    }
}
