/*
 * Loads a paged list of the user's book reviews, keeps it in the inherited infos list guarded by
 * lock, and handles like, delete and open-detail actions on its items. The constructor builds one
 * reusable fetcher whose listener appends each returned page and switches the view between
 * loading, empty, list and error states. requestData rewrites the shared params map with the page
 * number and size before each fetch, and requestMore asks for the page after the one last
 * returned. Opening a detail screen remembers the tapped item, and result applies whatever that
 * screen reports back about it.
 */
package com.selmero.reader.group.dynamic.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.fetcher.Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.fetcher.DynamicFetcher;
import com.selmero.reader.group.model.DynamicInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class PrivateDynamicPresenter extends BaseDynamicPresenter<DynamicInfo, DynamicFragment> {

    public PrivateDynamicPresenter(DynamicFragment view) {
        super(view);
        infos = new ArrayList<>();
        // The request objects and the fetcher are built only when the fragment has arguments.
        Bundle bundle = this.getView().getArguments();
        if (bundle != null) {
            params = new HashMap<>();
            HashMap<String, String> head = new HashMap<>();
            pageParams = new PageParams<>();
            postParams = new JSONObject();
            head.put("Content-Type", "application/json");
            build = new Fetcher.Build();
            build.setHeadParams(head);
            build.setParams(params);
            build.setPostParamsType(0);
            build.setCacheType(CacheMode.NET_ONLY);
            build.setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<DynamicInfo>>>() {
                @Override
                public void showView(NetInfo<NetPagerInfo<DynamicInfo>> data, boolean isCache) {
                    NetPagerInfo<DynamicInfo> pagerInfo = data.getData();
                    // Reaching the last page is flagged before records are checked, so an empty
                    // final page still ends paging; for example pages 3 and current 3 calls
                    // loadEnd(true).
                    if (pagerInfo.getPages() == pagerInfo.getCurrent()) {
                        getView().loadEnd(true);
                    }
                    // The page number comes from the response, not from the request. requestMore
                    // builds the next page on this value.
                    current_pager = pagerInfo.getCurrent();
                    List<DynamicInfo> records = pagerInfo.getRecords();
                    // An empty first page shows the empty view, while an empty later page changes
                    // nothing on screen.
                    if (records == null || records.size() == 0) {
                        if (current_pager == 1) {
                            getView().showNone();
                        }
                        return;
                    }
                    // Items are appended under lock because the tap handlers read and remove
                    // entries of the same list by index.
                    synchronized (lock) {
                        infos.addAll(records);
                    }
                    getView().showViews();
                }

                @Override
                public void showError(int code, String msg) {
                    Logger.e("meta_group:PrivateDynamicPresenter--" + msg);
                    // Errors while loading more pages are only logged. The error view replaces the
                    // list only when the request for page 1 fails.
                    if (pageParams.getCurrent() == 1) {
                        getView().showError();
                    }
                }
            });
            fetcher = build.build(DynamicFetcher.class);
        }
    }

    /**
     * current_pager holds the last page the server returned, pager_size is the page size sent with
     * every request, and isLoad limits the automatic load to the first start.
     */
    private int current_pager = 1;
    private long pager_size = 20L;
    private boolean isLoad = true;
    /**
     * The builder holds this same map, so each put in requestData changes what the next fetch
     * sends without rebuilding the fetcher.
     */
    private HashMap<String, String> params;
    private PageParams<JSONObject> pageParams;
    private JSONObject postParams;
    private Fetcher.Build<NetInfo<NetPagerInfo<DynamicInfo>>> build;
    private DynamicFetcher fetcher;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Later starts, such as returning from the detail screen, keep the loaded list instead of
        // fetching it again.
        if (isLoad) {
            requestData(current_pager);
            isLoad = false;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshData() {
        // Clearing before the reset keeps the refreshed first page from being appended to the old
        // items.
        synchronized (lock) {
            infos.clear();
        }
        current_pager = 1;
        requestData(current_pager);
    }

    @Override
    public void requestData(int current) {
        // The full-screen loading view is shown only for the first page; later pages load behind
        // the list.
        if (current == 1) {
            getView().showLoading();
        }
        pageParams.setCurrent(current);
        pageParams.setSize(pager_size);
        // The page settings are sent as one JSON string under the key params, for example current
        // 2 with size 20.
        params.put("params", JSONObject.toJSONString(pageParams));
        fetcher.fetcher("/api/front/user/review/books");
    }

    @Override
    public void requestMore() {
        // current_pager is updated from the response page number
        requestData(current_pager + 1);
    }

    /**
     * Set when an item is opened for detail and cleared at the end of every result call, where -1
     * and null mean no item is selected.
     */
    private int selectIndex;
    private DynamicInfo selectInfo;

    public void gotoCommentDetail(long noteId) {
        // Leaves without doing anything when the account may not use the comment function.
        if (!AccountPermissionManager.getInstance().identityRunFunction("meta_home/comment")) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putLong("noteId", noteId);
        bundle.putBoolean("isShowFinishAnim", true);
        bundle.putString("from", "meta_group");
        String url = Router.makePageUrl("CommentDetailFragment");
        // Request code 888 is the value result checks before applying changes to the selected
        // item.
        startUrl(url, bundle, 888);
    }

    @Override
    public void gotoOther(final int type, final int position) {
        if (type == DynamicFragment.clickType_item) {//回复评论
            // position must be a valid index into infos.
            DynamicInfo info = indexToInfo(position);
            this.selectInfo = info;
            this.selectIndex = position;
            gotoCommentDetail(info.getNoteId());
        } else if (type == DynamicFragment.clickType_star) {//点赞
            if (!AccountPermissionManager.getInstance().identityRunFunction("meta_home/comment")) {
                return;
            }
            getView().showProgressDialog(null);
            final DynamicInfo info = indexToInfo(position);
            // Sends the opposite of the item's current like state. The reply then sets the flag
            // and moves the count by one. For example, a count of 5 becomes 6 when the reply is
            // true and 4 when it is false. A count of 0 is never taken below 0.
            Comment.likeStar(info.getNoteId(), 0, 1, !info.isLike(), new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {

                @Override
                public void showView(NetInfo<Boolean> data, boolean isCache) {
                    getView().hideProgressDialog();
                    info.setLike(data.getData());
                    if (data.getData()) {
                        info.setLikesCount(info.getLikesCount() + 1);
                    } else {
                        info.setLikesCount(info.getLikesCount() != 0 ? info.getLikesCount() - 1 : 0);
                    }
                    getView().notifyPosition(position);
                }

                @Override
                public void showError(int code, String msg) {
                    PluginRely.showToast(msg);
                    getView().hideProgressDialog();
                }
            });
        } else if (type == DynamicFragment.clickType_delete) {//删除评论
            final DynamicInfo info = indexToInfo(position);
            getView().showProgressDialog(null);
            // The delete request body is a JSON array that holds the single note id.
            JSONArray noteIds = new JSONArray();
            noteIds.add(info.getNoteId());
            Map<String, String> contentParams = new HashMap<>();
            Map<String, String> headParams = new HashMap<>();
            headParams.put("Content-Type", "application/json");
            contentParams.put("params", JSON.toJSONString(noteIds));
            Comment.DeleteCommentFetcher fetcher = new Fetcher.Build()
                    .setParams(contentParams)
                    .setPostParamsType(0)
                    .setHeadParams(headParams)
                    .setCacheType(CacheMode.NET_ONLY)
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                        @Override
                        public void showView(NetInfo<Boolean> data, boolean isCache) {
                            getView().hideProgressDialog();
                            // The item leaves the list only after the server reports success, and
                            // the view is told about the same position.
                            removePosition(position);
                            getView().notifyRemovePosition(position);
                        }

                        @Override
                        public void showError(int code, String msg) {
                            PluginRely.showToast(msg);
                            getView().hideProgressDialog();
                        }
                    })
                    .build(Comment.DeleteCommentFetcher.class);
            // The delete call is given the base path plus the endpoint, while the list fetch
            // passes only a relative path.
            fetcher.fetch_Delete(UrlManager.getBasePath() + "/api/front/books/note/delete");
        }
    }

    private void removePosition(int position) {
        synchronized (lock) {
            infos.remove(position);
        }
    }

    private DynamicInfo indexToInfo(int index) {
        synchronized (lock) {
            return infos.get(index);
        }
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Changes are applied only when the result belongs to request 888, reports code 1, carries
        // data and an item is still selected.
        if (resultCode == 1 && requestCode == 888
                && data != null && selectInfo != null) {
            int type = data.getIntExtra("type", 0);
            switch (type) {
                // Type 1 removes the selected item from the list, and type 2 updates its counts in
                // place.
                case 1:
                    synchronized (lock) {
                        infos.remove(selectIndex);
                    }
                    getView().removeNotifyPosition(selectIndex);
                    break;
                case 2:
                    // -1 marks a missing extra and leaves the old count in place; a returned zero
                    // is applied.
                    int commentCount = data.getIntExtra("commentCount", -1);
                    if (commentCount >= 0) {
                        selectInfo.setCommentsCount(commentCount);
                    }
                    int likeCount = data.getIntExtra("likeCount", -1);
                    if (likeCount >= 0) {
                        selectInfo.setLikesCount(likeCount);
                    }
                    getView().notifyPosition(selectIndex);
                    break;
                default:
                    break;
            }
        }
        // The selection is cleared on every call, whether or not anything was applied.
        selectIndex = -1;
        selectInfo = null;
    }

}
