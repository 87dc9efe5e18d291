/*
 * Shows a paged list of users for the id taken from the fragment arguments, and removes a user
 * when a list item is clicked. Pages of 20 are requested by POST. The first start triggers one
 * refresh. requestData writes the page number into the shared pageParams and serializes it into
 * userBuild before userFetcher posts. The listener merges each response into infos, which backs
 * the three adapter methods. A successful delete reloads the list from page 1.
 */
package com.selmero.reader.group.readingClub.mangaer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.hodler.ViewHolder5;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;

import java.util.ArrayList;
import java.util.List;

public class ManagerUserPresenter extends CommonListPresenter implements View.OnClickListener {
    /**
     * Rows backing the adapter; the list is cleared only when a response reports page 1, so
     * load-more pages are appended.
     */
    private final List<AuthorUser> infos = new ArrayList<>();
    /**
     * Makes onStart load only on the first start; later restarts keep the rows already shown.
     */
    private boolean isLoad = false;
    private String id;

    private final int pager_size = 20;
    /**
     * Page number last reported by the server; onLoadMore asks for the page after it.
     */
    private int current_pager = 1;

    /**
     * Request body reused for every page: size is set here, the id model in onCreate, and the page
     * number in requestData.
     */
    private final PageParams<JSONObject> pageParams;

    public ManagerUserPresenter(CommonListFragment commonListFragment) {
        super(commonListFragment);
        pageParams = new PageParams<>();
        pageParams.setSize(pager_size);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getView().getArguments();
        // Without arguments, id stays null and no model is put into the request body.
        if (arguments != null) {
            id = arguments.getString("id");

            JSONObject object = new JSONObject();
            object.put("id", id);
            pageParams.setModel(object);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.app_theme_color));
        int dp12 = getView().getResources().getDimensionPixelSize(R.dimen.dp_12);
        getView().getSuperRecycleView().setPadding(dp12, dp12, dp12, dp12);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isLoad) {
            isLoad = true;
            onRefresh();
        }
    }

    private final Fetcher.Build<NetInfo<NetPagerInfo<AuthorUser>>> userBuild = new Fetcher.Build<NetInfo<NetPagerInfo<AuthorUser>>>()
            .setCacheType(CacheMode.NET_ONLY)
            .setDefHeadContent()
            .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<AuthorUser>>>() {
                @Override
                public void showView(NetInfo<NetPagerInfo<AuthorUser>> data, boolean isCache) {
                    // A response without data ends paging: on page 1 it shows the empty state, and
                    // on later pages it keeps the rows already loaded.
                    if (data.getData() == null) {
                        getView().getSuperRecycleView().setIsNoMoreData(true);
                        if (current_pager == 1) {
                            getView().showNoData();
                        } else {
                            getView().showSuccess();
                        }
                    } else {
                        NetPagerInfo<AuthorUser> page = data.getData();
                        // The page number from the server replaces the local counter, so the next
                        // load-more continues from what the server actually returned.
                        current_pager = page.getCurrent();
                        if (current_pager == 1) {
                            infos.clear();
                        }
                        List<AuthorUser> records = page.getRecords();
                        // A short page ends paging; for example, 13 records out of 20 marks no
                        // more data. A full page of 20 leaves load-more on, and the next page may
                        // then come back empty.
                        if (records == null || records.size() < pager_size) {
                            getView().getSuperRecycleView().setIsNoMoreData(true);
                        }

                        if (records != null && records.size() > 0) {
                            infos.addAll(records);
                        }
                        // Ends the loading indicator, both for a refresh and for a load-more.
                        getView().getSuperRecycleView().notifyMoreFinishAll(true);

                        // Only an empty first page shows the empty state; an empty later page
                        // keeps the earlier rows visible.
                        if (current_pager == 1 && infos.size() == 0) {
                            getView().showNoData();
                        } else {
                            getView().showSuccess();
                        }

                    }
                }

                @Override
                public void showError(int errNo, String strMsg) {
                    getView().showError();
                }
            });

    /**
     * Built from userBuild, so the JSON params that requestData sets on the builder must be in
     * place before each fetch_Post.
     */
    private final Fetcher<NetInfo<NetPagerInfo<AuthorUser>>> userFetcher = userBuild.build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<NetPagerInfo<AuthorUser>>>() {
    }));

    private void requestData(int current) {
        // A refresh clears the no-more flag, so the list can page again after reaching its end,
        // and shows the loading view.
        if (current == 1) {
            getView().getSuperRecycleView().setIsNoMoreData(false);
            getView().showLoading();
        }
        pageParams.setCurrent(current);
        // Serializes size, current and model into the body; it must run before fetch_Post, or the
        // previous page number would be sent.
        userBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        String url = UrlManager.getBasePath() + "/api/front/reading/findUsers";
        userFetcher.fetch_Post(url);
    }

    public void onRefresh() {
        requestData(1);
    }

    public void onLoadMore() {
        // After page 3 has been shown, this requests page 4.
        requestData(current_pager + 1);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return new ViewHolder5(LayoutInflater.from(getView().getContext()).inflate(R.layout.dynamic_holder6_layout, null, false), this);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder5 holder = (ViewHolder5) viewHolder;
        // Passes the index of the last row with the position, so the holder can tell whether it is
        // binding the last item.
        holder.bindView(infos.get(position), getItemCount() - 1, position, true);
    }

    public int getItemCount() {
        return infos.size();
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.dynamic_item_type);
        // Clicks from views without an Integer type tag are ignored before any dialog is shown.
        if (!(tag instanceof Integer)) return;
        getView().showProgressDialog("删除中...");


        // The position tag set on the clicked view indexes infos to find the user to delete.
        int position = (int) v.getTag(R.id.dynamic_item_position);
        AuthorUser info = infos.get(position);

        JSONObject object = new JSONObject();
        object.put("partyId", id);
        object.put("userId", info.getUserId());

        // One-off request. On success it hides the dialog and reloads from page 1 without checking
        // the returned Boolean. On error it shows the server message as a toast.
        new Fetcher.Build()
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        getView().hideProgressDialog();
                        onRefresh();
                    }

                    @Override
                    public void showError(int errNo, String strMsg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(strMsg);
                    }
                }).build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/deleteUsers");
    }
}
