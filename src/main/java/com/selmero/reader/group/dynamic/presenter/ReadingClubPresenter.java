/*
 * Shows a paged list of reading clubs and opens a club's detail screen when one is tapped. A
 * fastjson-parsing fetcher built in the constructor POSTs a PageParams body (page number, size 10
 * and an optional filter model) to an endpoint chosen by type or by a "path" argument. Its
 * callback updates the shared infos list and current_pager from each response, and the list view
 * reads that list through getItemCount and onBindViewHolder. onStart, onRefresh, onLoadMore and
 * result() all go through requestData, which loads or reloads from page 1 or asks for the next
 * page.
 */
package com.selmero.reader.group.dynamic.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.hodler.ViewHolder3;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter logic for the club list: infos is the backing list, and this presenter is also the click
 * listener passed to every ViewHolder3.
 */
public class ReadingClubPresenter extends CommonListPresenter implements View.OnClickListener {
    private List<ReaderClubItemBean> infos = new ArrayList<>();

    private final int pager_size = 10;
    /**
     * One request body object shared by every request; only its current page and model change
     * between calls.
     */
    private final PageParams<Object> pageParams;
    /**
     * Holds the page number the server last reported, not the page that was asked for, so
     * load-more continues from the server's page.
     */
    private int current_pager = 1;
    /**
     * Kept after build() because requestData sets the JSON body on this builder before each POST.
     */
    private final Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>> discoverPartyBuild;
    private final Fetcher<NetInfo<NetPagerInfo<ReaderClubItemBean>>> discoverPartyFetcher;
    private int type;/*0 全部读书会，1 我管理的读书会 */
    /**
     * Guards onStart so the first load runs once; setLoaded(false) lets the next onStart load
     * again.
     */
    private boolean isLoad = false;
    private String urlPath;
    private final JSONObject filter = new JSONObject();

    public ReadingClubPresenter(CommonListFragment view, int type) {
        super(view);
        this.type = type;
        // Any type other than 0, including the -1 from the one-argument constructor, uses the
        // manage endpoint unless onCreate replaces urlPath with a "path" argument.
        this.urlPath = type == 0 ? "/api/front/reading/allParty" : "/api/front/reading/manageParty";

        pageParams = new PageParams<>();
        pageParams.setCurrent(current_pager);
        pageParams.setSize(pager_size);

        discoverPartyBuild = new Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>>()
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
                    // Handles cached and network responses the same way, since isCache is ignored.
                    @Override
                    public void showView(NetInfo<NetPagerInfo<ReaderClubItemBean>> data, boolean isCache) {
                        CommonListFragment view = ReadingClubPresenter.this.getView();
                        // A response with no data field ends paging and shows success, leaving
                        // what is already listed untouched.
                        if (data.getData() == null) {
                            view.showSuccess();
                            view.getSuperRecycleView().setIsNoMoreData(true);
                            view.getSuperRecycleView().notifyMoreFinishAll(true);
                            return;
                        }
                        NetPagerInfo<ReaderClubItemBean> pagerInfo = data.getData();
                        ReadingClubPresenter.this.current_pager = pagerInfo.getCurrent();
                        List<ReaderClubItemBean> records = pagerInfo.getRecords();

                        // A short page means the end of the list. For example, 7 records when 10
                        // were asked for sets no-more-data, so load-more stops.
                        if (records == null || records.size() < pager_size) {
                            view.getSuperRecycleView().setIsNoMoreData(true);
                        }
                        // Page 1 replaces the list and later pages append to it. With two full
                        // pages, infos holds 20 entries.
                        if (ReadingClubPresenter.this.current_pager == 1) {
                            infos.clear();
                        }
                        if (records != null && records.size() > 0) {
                            infos.addAll(records);
                        }
                        // An empty first page shows the no-data state, and notifyMoreFinishAll is
                        // then not called.
                        if (ReadingClubPresenter.this.current_pager == 1 && infos.size() == 0) {
                            view.showNoData();
                            return;
                        }
                        view.showSuccess();
                        view.getSuperRecycleView().notifyMoreFinishAll(true);
                    }

                    @Override
                    public void showError(int code, String errorText) {
                        ReadingClubPresenter.this.getView().showError();
                    }
                });

        discoverPartyFetcher = discoverPartyBuild.build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
        }));
    }

    /**
     * Uses type -1, which makes onBindViewHolder pass false as its third argument.
     */
    public ReadingClubPresenter(BaseFragment<?> view) {
        this((CommonListFragment) view, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonListFragment view = getView();
        if (view.getArguments() != null) {
            String path = view.getArguments().getString("path");
            if (path != null) {
                // A "path" argument overrides the endpoint picked in the constructor.
                this.urlPath = path;
            }
            // Club lists opened for a tag carry their filter in the request model.
            Bundle args = view.getArguments();
            if (args.containsKey("tagId")) filter.put("tagId", args.getInt("tagId"));
            if (args.containsKey("grade")) filter.put("grade", args.getInt("grade"));
            if (args.containsKey("sort")) filter.put("sort", args.getString("sort"));
            if (args.containsKey("rankType")) filter.put("rankType", args.getString("rankType"));
            // The model is set only when at least one filter key was given, so unfiltered requests
            // carry no model.
            if (!filter.isEmpty()) pageParams.setModel(filter);
        }
    }

    /**
     * Overwrites only the grade and sort keys, keeps any tag or rank keys from onCreate, and takes
     * effect on the next requestData call.
     */
    public void setFilter(Integer grade, String sort) {
        filter.put("grade", grade);
        filter.put("sort", sort);
        pageParams.setModel(filter);
    }

    public void setLoaded(boolean loaded) {
        isLoad = loaded;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isLoad) {
            isLoad = true;
            current_pager = 1;
            requestData(1);
        }
    }

    private void requestData(int current) {
        if (current == 1) {
            // A fresh load clears the end-of-list flag and shows the loading state; load-more
            // skips this so the list stays visible.
            getView().getSuperRecycleView().setIsNoMoreData(false);
            getView().showLoading();
        }
        pageParams.setCurrent(current);
        // The body is rebuilt from pageParams on every call, so it picks up the new page number
        // and any filter set since the last request.
        discoverPartyBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        discoverPartyFetcher.fetch_Post(UrlManager.getBasePath() + urlPath);
    }

    @Override
    public void onRefresh() {
        current_pager = 1;
        requestData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one the server reported.
        requestData(current_pager + 1);
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder3(getView().getContext(), this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder3 viewHolder3 = (ViewHolder3) holder;
        // The third argument is false only for presenters built with type -1.
        viewHolder3.bindView(infos.get(position), position, type != -1);
    }

    @Nullable
    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            // Read once when the decoration is created; it becomes the left, right and bottom
            // inset of every item, with no top inset.
            int dp12 = ReadingClubPresenter.this.getView().getResources().getDimensionPixelOffset(R.dimen.dp_12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = dp12;
                outRect.right = dp12;
                outRect.bottom = dp12;
            }
        };
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.dynamic_item_type);
        // Views without an Integer type tag are ignored; the position tag is then read and used as
        // an index into infos.
        if (!(tag instanceof Integer)) {
            return;
        }
        int tag1 = (int) tag;
        int position = (int) v.getTag(R.id.dynamic_item_position);

        ReaderClubItemBean readingClub = infos.get(position);

        gotoReadingClubDetails(readingClub.getId(), readingClub.getName(), readingClub.getAvatar());
    }

    private void gotoReadingClubDetails(long id, String name, String avatar) {
        String url = Router.makePluginUrl("meta_group") + "/ReadingClubDetailsFragment";
        Bundle bundle = new Bundle();
        ReadingClubDetailsFragment.bundle(bundle, id, name, avatar);
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);

        // Request code 555 is matched in result() so the list can reload when the detail screen
        // returns.
        startUrl(url, bundle, 555);
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        if (requestCode == 555) {
            // Any result other than a cancel reloads the list from page 1.
            if (resultCode != Activity.RESULT_CANCELED) {
                current_pager = 1;
                requestData(1);
            }
        }
    }
}
