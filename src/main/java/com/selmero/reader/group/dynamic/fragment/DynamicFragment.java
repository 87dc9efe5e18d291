/*
 * Shows a refreshable, load-more list of feed items whose data source depends on the page type in
 * its arguments. onCreate reads the type and channel and picks one of three presenters.
 * onViewCreated then builds a DynamicAdapter over that presenter, so the presenter must exist
 * before the views do. Pull to refresh, reload, scroll to end, item clicks and activity results
 * are forwarded to the presenter. The public show and notify methods update the list and the empty
 * view from the presenter's data.
 */
package com.selmero.reader.group.dynamic.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.adapter.DynamicAdapter;
import com.selmero.reader.group.dynamic.presenter.BaseDynamicPresenter;
import com.selmero.reader.group.dynamic.presenter.DynamicPresenter;
import com.selmero.reader.group.dynamic.presenter.PrivateDynamicPresenter;
import com.selmero.reader.group.dynamic.presenter.ReaderClubPresenter;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.ui.widget.SwipeRefreshLayout;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

public class DynamicFragment extends BaseFragment<BaseDynamicPresenter> implements SwipeRefreshLayout.OnRefreshListener, EmptyViewGroup.OnReloadListener,
        SuperRecycleView.LoadMoreListener {

    private int type;
    private int dataType;

    private TitleBar titleBar;
    private View rootView;
    private SwipeRefreshLayout dyRefreshLayout;
    private SuperRecycleView dyRecyclerview;
    private EmptyViewGroup dyEmptyView;

    private DynamicAdapter mAdapter;
    /**
     * Page types read from the "type" argument. Any value other than 0, 3 or 4 selects the private
     * presenter.
     */
    public final static int Page_normal=0; // 普通
    public final static int Page_private=1;
    public final static int Page_move=3;
    public final static int Page_readerClub=4; // 读书会

    /**
     * Click types carried in a view's dynamic_item_type tag and passed to the presenter's
     * gotoOther.
     */
    public final static int clickType_item = 1;// 点击列表
    public final static int clickType_star = 2;// 点击捧场
    public final static int clickType_delete = 3;// 删除
    public final static int clickType_share = 4;// 分享
    public final static int clickType_item_video = 5;// 点击视频列表

    public final static int clickType_me_club_more = 10;// 点击我的读书会更多
    public final static int clickType_me_club_item = 11;// 点击我的读书会某一项
    public final static int clickType_me_club_create = 12;// 点击我的创建读书会

    public final static int clickType_other_club_add = 20;// 点击他人读书会设定申请加入
    public final static int clickType_other_club_in = 21;// 点击他人读书会已经加入

    public final static int clickType_book_list_top = 30;// 点击书单置顶
    public final static int clickType_book_list_edit = 31;// 点击书单编辑
    public final static int clickType_book_list_delete = 32;// 点击书单删除

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments!=null){
            // Without arguments, type stays 0 (Page_normal) and dataType stays 0.
            type = arguments.getInt("type", Page_normal);
            dataType = arguments.getInt("channel", 0);
        }
        // Page_move and Page_normal share DynamicPresenter, and Page_readerClub gets
        // ReaderClubPresenter. Every other type, including Page_private, gets
        // PrivateDynamicPresenter.
        if(type == Page_move || type == Page_normal){
            setPresenter(new DynamicPresenter(this));
        }else if(type == Page_readerClub){
            setPresenter(new ReaderClubPresenter(this));
        }else{
            setPresenter(new PrivateDynamicPresenter(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dynamic_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views and the adapter are set up before the base class's onViewCreated runs.
        initView();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        dyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.dy_refresh_layout);
        dyRecyclerview = (SuperRecycleView) findViewById(R.id.dy_recyclerview);
        dyEmptyView = (EmptyViewGroup) findViewById(R.id.dy_empty_view);
        mAdapter = new DynamicAdapter(mPresenter, type, onItemClickListener);
        dyRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        dyRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row, including the first, gets a top gap of dp_12, resolved on each layout
                // pass.
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.dp_12);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }
        });
        dyRecyclerview.setAdapter(mAdapter);
        dyRecyclerview.setLoadMoreListener(this);
        initTitleBar();
        // Pull to refresh is only wired for normal and reader-club pages. For other types the
        // refresh layout is disabled, so onRefresh is not triggered from it.
        if(type == Page_normal || type == Page_readerClub){
            dyRefreshLayout.setOnRefreshListener(this);
        }else{
            dyRefreshLayout.setEnabled(false);
        }
        dyEmptyView.setOnReloadListener(this);
    }

    private void initTitleBar() {
        if(isTitle()){
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_theme_color));
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setImmersive(true);
            titleBar.setNavigationIconDefault();
            titleBar.setNavigationOnClickListener(v -> finish());
            titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
        }
    }

    private boolean isTitle() {
        // The title bar is shown only for a Page_move page whose channel is 41. Other pages keep
        // it in its layout state.
        return type == Page_move && dataType == 41;
    }

    public void loadEnd(boolean isLastPage){
        // Passes the presenter's last-page flag to the list's no-more-data state.
        dyRecyclerview.setIsNoMoreData(isLastPage);
    }

    @Override
    public void onRefresh() {
        mPresenter.refresh();
    }

    @Override
    public void onReload() {
        // Retry from the empty view goes through requestData with 1, not through refresh.
        mPresenter.requestData(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.E("测试返回交互", requestCode + "," + resultCode);
        // Every request and result code is handed to the presenter, which decides whether it
        // applies.
        mPresenter.result(requestCode, resultCode, data);
    }

    public void showViews(){
        // An empty presenter is routed to showNone. Otherwise the empty view gets state 0, the
        // list is shown and fully rebound, and load-more is marked finished.
        if(mPresenter.isEmpty()){
            showNone();
        }else{
            refreshing(false);
            dyEmptyView.handleEmptyView(0, null);
            Util.showViews(dyRecyclerview);
            mAdapter.notifyDataChanged();
            dyRecyclerview.notifyMoreFinishAll(true);
        }
    }

    public void showError(){
        refreshing(false);
        dyEmptyView.handleEmptyView(-1, "网络错误");
        // When data is already present, the list stays visible under the error state. It is hidden
        // only when there is nothing to show.
        if (!mPresenter.isEmpty()) {
            return;
        }
        Util.hideViews(dyRecyclerview);
    }

    public void refreshing(boolean refreshing){
        dyRefreshLayout.setRefreshing(refreshing);
    }

    public void showNone() {
        refreshing(false);
        Util.hideViews(dyRecyclerview);
        // State -2 with the no-data text.
        dyEmptyView.handleEmptyView(-2, "暂无数据",null,true);
    }

    @Override
    public void onLoadMore() {
        mPresenter.requestMore();
    }

    public void refreshData() {
        mPresenter.refreshData();
    }

    private View.OnClickListener onItemClickListener = v -> {
        Object typeTag = v.getTag(R.id.dynamic_item_type);
        // Views without an Integer type tag are ignored. A view that has one must also carry an
        // Integer position tag, since unboxing a missing one throws NullPointerException.
        if(!(typeTag instanceof Integer)){
            return;
        }
        int clickType = (int)typeTag;
        int position = (int)v.getTag(R.id.dynamic_item_position);
        mPresenter.gotoOther(clickType, position);
    };

    public int getDataType() {
        return dataType;
    }

    public void notifyPosition(int selectIndex) {
        refreshing(false);
        dyRecyclerview.notifyItemChanged(selectIndex);
    }

    public void notifyRemovePosition(int selectIndex) {
        refreshing(false);
        dyRecyclerview.notifyItemRemoved(selectIndex);
        // After the removal, the list is notified from the removed slot with the distance to the
        // presenter's last index. For example, removing 2 when the last index is 5 passes 3. This
        // step is skipped when the removed slot equals the last index.
        if(selectIndex != mPresenter.dataLastIndex()){
            dyRecyclerview.notifyItemChanged(selectIndex, mPresenter.dataLastIndex() - selectIndex);
        }
    }

    public void removeNotifyPosition(int selectIndex) {
        refreshing(false);
        dyRecyclerview.notifyItemRemoved(selectIndex);
        // Same sequence as notifyRemovePosition: remove the row, then notify from the removed slot
        // with the distance to the last index unless the slot is the last one.
        if(selectIndex != mPresenter.dataLastIndex()){
            dyRecyclerview.notifyItemChanged(selectIndex, mPresenter.dataLastIndex() - selectIndex);
        }
    }

    @Override
    public void showLoading() {
        // dyEmptyView is only assigned in initView, so loading requested before the view exists is
        // skipped.
        if(dyEmptyView!=null){
            dyEmptyView.handleEmptyView(-3,null);
        }
    }
}
