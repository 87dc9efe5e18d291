/*
 * Loads a paged feed of DynamicInfo records for a DynamicFragment from "/api/front/user/discover"
 * and handles taps on its rows. Two fetchers share one header map. The init fetcher pages forward
 * with syncKey 0 and replaces the list on page 1. The refresh fetcher sends the syncKey of the
 * newest record and puts what comes back at the head of the list. Changes to infos are made under
 * the base lock. A row tap opens a comment detail page with request code 888, and result applies
 * what that page reports back to the remembered row.
 */
package com.selmero.reader.group.dynamic.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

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
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.util.DefaultThemeColorUtil;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicPresenter extends BaseDynamicPresenter<DynamicInfo, DynamicFragment> {

    private DynamicFetcher initFetcher, refreshFetcher;
    private Fetcher.Build<NetInfo<NetPagerInfo<DynamicInfo>>> initBuild;
    private Fetcher.Build<NetInfo<NetPagerInfo<DynamicInfo>>> refreshBuild;
    private PageParams<JSONObject> initPagerParams;
    private PageParams<JSONObject> refreshPagerParams;
    private HashMap<String, String> initParams, refreshParams;
    private JSONObject initPostParams, refreshPostParams;
    private int current_pager = 1;
    private long pager_size = 20;
    private long syncKey;
    private final String key = "syncKey";
    private String bookId;
    //首次进入这个页面时请求数据
    private boolean isLoad = true;
    private DynamicInfo selectInfo;
    private int selectIndex;

    public DynamicPresenter(DynamicFragment dynamicFragment) {
        super(dynamicFragment);
        // The list is created before the arguments check, so the list helpers work even when the
        // early return below skips everything else.
        infos = new ArrayList<>();
        Bundle arguments = getView().getArguments();
        if (null != arguments) {
            bookId = arguments.getString("bookId");
        } else {
            // Without arguments the fetchers, params and headers are left null.
            return;
        }
        initParams = new HashMap<>();
        HashMap<String, String> heads = new HashMap<>();
        initPagerParams = new PageParams<>();
        initPostParams = new JSONObject();
        // The init request sends syncKey 0, and nothing here changes it later.
        initPostParams.put(key, 0);
        initPostParams.put("type", getView().getDataType());
        if (!TextUtils.isEmpty(bookId)) {
            initPostParams.put("bookId", bookId);
        }
        // The pager params hold initPostParams as their model, so later changes to that object
        // appear in the next serialization in requestData.
        initPagerParams.setModel(initPostParams);
        heads.put("Content-Type", "application/json");
        initBuild = new Fetcher.Build();
        initBuild.setHeadParams(heads);
        initBuild.setParams(initParams);
        initBuild.setPostParamsType(0);
        // NET_ONLY means every reply comes from the network and none from a cache.
        initBuild.setCacheType(CacheMode.NET_ONLY);
        initBuild.setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<DynamicInfo>>>() {
            @Override
            public void showView(NetInfo<NetPagerInfo<DynamicInfo>> pagerInfoNetInfo, boolean isCache) {
                // A reply with no data ends paging and redraws without touching the list.
                if (null == pagerInfoNetInfo.getData()) {
                    getView().loadEnd(true);
                    getView().showViews();
                    return;
                }
                NetPagerInfo<DynamicInfo> pagerInfo = pagerInfoNetInfo.getData();
                // The page number is taken from the reply, so requestMore asks for the page after
                // the one the server says it returned.
                current_pager = pagerInfo.getCurrent();
                List<DynamicInfo> data = pagerInfo.getRecords();
                // A missing or short page means there are no more pages. For example, 13 records
                // on page 3 is fewer than 20, so loadEnd(true) is called.
                if (null == data || data.size() < pager_size) {
                    getView().loadEnd(true);
                }
                if (null != data && data.size() > 0) {
                    if (current_pager == 1) {
                        // The first record of page 1 gives the syncKey that refresh sends next.
                        syncKey = data.get(0).getSyncKey();
                    }
                    synchronized (lock) {
                        // Page 1 replaces the list, while later pages append to it.
                        if (current_pager == 1) {
                            infos.clear();
                        }
                        infos.addAll(data);
                    }
                }
                getView().showViews();
            }

            public void showError(int errorCode, String errorMsg) {
                getView().showError();
            }
        });
        initFetcher = initBuild.build(DynamicFetcher.class);
        refreshParams = new HashMap<>();
        refreshPagerParams = new PageParams<>();
        refreshPostParams = new JSONObject();
        // The refresh model starts without a syncKey; refresh adds one before each request.
        refreshPostParams.put("type", getView().getDataType());
        if (!TextUtils.isEmpty(bookId)) {
            refreshPostParams.put("bookId", bookId);
        }
        refreshPagerParams.setModel(refreshPostParams);
        refreshBuild = new Fetcher.Build();
        refreshBuild.setHeadParams(heads);
        refreshBuild.setParams(refreshParams);
        refreshBuild.setPostParamsType(0);
        refreshBuild.setCacheType(CacheMode.NET_ONLY);
        refreshBuild.setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<DynamicInfo>>>() {
            @Override
            public void showView(NetInfo<NetPagerInfo<DynamicInfo>> pagerInfoNetInfo, boolean isCache) {
                NetPagerInfo<DynamicInfo> pagerInfo = pagerInfoNetInfo.getData();
                // The fresh records are put at the head of the list and nothing already shown is
                // removed, so paging goes on from the last page loaded. A reply without data has
                // no newer records.
                getView().loadEnd(false);
                List<DynamicInfo> data = null == pagerInfo ? null : pagerInfo.getRecords();
                if (null != data && data.size() > 0) {
                    // The syncKey moves to the first fresh record, so the next refresh asks only
                    // for records newer than it.
                    syncKey = data.get(0).getSyncKey();
                    synchronized (lock) {
                        infos.addAll(0, data);
                    }
                }
                getView().showViews();
            }

            public void showError(int errorCode, String errorMsg) {
                Logger.e("meta_group:DynamicPresenter--" + errorMsg);
                getView().showError();
            }
        });
        refreshFetcher = refreshBuild.build(DynamicFetcher.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("DyNamicP", "onStart=" + isLoad);
        // The flag is true on the first start or after setLoad(true). It requests page 1 once and
        // is then cleared, so later starts keep the loaded list.
        if (isLoad) {
            current_pager = 1;
            requestData(current_pager);
            isLoad = false;
        }
    }

    @Override
    public void setLoad(boolean load) {
        isLoad = load;
    }

    // 重新刷新数据，清空集合再请求数据
    @Override
    public void refreshData() {
        synchronized (lock) {
            infos.clear();
        }
        current_pager = 1;
        requestData(current_pager);
    }

    @Override
    public void requestData(int current) {
        // Only page 1 resets the end flag and shows the loading state; later pages load without
        // it.
        if (current == 1) {
            getView().loadEnd(false);
            getView().showLoading();
        }
        initPagerParams.setCurrent(current);
        initPagerParams.setSize(pager_size);
        // The whole pager object is serialized into a single "params" entry. Page 2 carries
        // current 2, size 20 and the model with syncKey 0, type and bookId.
        initParams.put("params", JSONObject.toJSONString(initPagerParams));
        initFetcher.fetcher("/api/front/user/discover");
    }

    @Override
    public void requestMore() {
        requestData(current_pager + 1);
    }

    @Override
    public void refresh() {
        // The newest known syncKey is sent as a string. Before any page-1 reply with records it is
        // 0.
        refreshPostParams.put(key, String.valueOf(syncKey));
        // A refresh always asks for page 1 of the records newer than the syncKey.
        refreshPagerParams.setCurrent(1);
        refreshPagerParams.setSize(pager_size);
        refreshParams.put("params", JSONObject.toJSONString(refreshPagerParams));
        refreshFetcher.fetcher("/api/front/user/discover");
    }

    public void gotoCommentDetail(long noteId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putLong("noteId", noteId);
        bundle.putBoolean("isShowFinishAnim", true);
        bundle.putString("from", "meta_group");
        String url = Router.makePageUrl("CommentDetailFragment");
        // 888 is the request code that result matches.
        startUrl(url, bundle, 888);
    }

    @Override
    public void gotoOther(final int mode, final int position) {
        // The tapped row and its index are remembered so result can update it when the detail page
        // returns.
        if (mode == DynamicFragment.clickType_item) {//跳转
            // If the permission check fails, nothing happens.
            if (!AccountPermissionManager.getInstance().identityRunFunction("meta_home/comment")) {
                return;
            }
            selectInfo = indexToInfo(position);
            selectIndex = position;
            gotoCommentDetail(selectInfo.getNoteId());
        } else if (mode == DynamicFragment.clickType_star) {//点赞 or 取消点赞
            if (!AccountPermissionManager.getInstance().identityRunFunction("meta_home/comment")) {
                return;
            }
            getView().showProgressDialog(null);
            final DynamicInfo info = indexToInfo(position);
            Fetcher.OnFetchFinishListener<NetInfo<Boolean>> listener = new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                @Override
                public void showView(NetInfo<Boolean> booleanNetInfo, boolean isCache) {
                    getView().hideProgressDialog();
                    // The like flag is flipped only after the server replies. likeStar was sent
                    // !isLike() before the flip, so the local state then matches the state that
                    // was requested.
                    info.setLike(!info.isLike());
                    if (info.isLike()) {
                        info.setLikesCount(info.getLikesCount() + 1);
                    } else {
                        // The count never goes below 0 on an unlike.
                        info.setLikesCount(info.getLikesCount() != 0 ? info.getLikesCount() - 1 : 0);
                    }
                    getView().notifyPosition(position);
                }

                public void showError(int errorCode, String errorMsg) {
                    PluginRely.showToast(errorMsg);
                    getView().hideProgressDialog();
                }
            };
            Comment.likeStar(info.getNoteId(), 0L, 1, !info.isLike(), listener);
        } else if (mode == DynamicFragment.clickType_delete) {
            final DynamicInfo info = indexToInfo(position);
            getView().showProgressDialog(null);
            // The note ID is sent as a one-element JSON array in "params", for example [42].
            JSONArray array = new JSONArray();
            array.add(info.getNoteId());
            Map<String, String> map = new HashMap<>();
            Map<String, String> heads = new HashMap<>();
            heads.put("Content-Type", "application/json");
            map.put("params", JSON.toJSONString(array));
            Comment.DeleteCommentFetcher deleteCommentFetcher = new Fetcher.Build()
                    .setParams(map)
                    .setPostParamsType(0)
                    .setHeadParams(heads)
                    .setCacheType(CacheMode.NET_ONLY)
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                        @Override
                        public void showView(NetInfo<Boolean> booleanNetInfo, boolean isCache) {
                            getView().hideProgressDialog();
                            // The row is looked up again, since a refresh may have put newer
                            // rows above it while the delete was running.
                            int index;
                            synchronized (lock) {
                                index = infos.indexOf(info);
                            }
                            if (index >= 0) {
                                removePosition(index);
                                getView().notifyRemovePosition(index);
                            }
                        }

                        public void showError(int errorCode, String errorMsg) {
                            PluginRely.showToast(errorMsg);
                            getView().hideProgressDialog();
                        }
                    }).build(Comment.DeleteCommentFetcher.class);
            // This fetch uses the full URL with the base path prepended.
            deleteCommentFetcher.fetch_Delete(UrlManager.getBasePath() + "/api/front/books/note/delete");
        } else if (mode == DynamicFragment.clickType_share) {
            DynamicInfo info = indexToInfo(position);
            new ShareOrMoreDialog(getView().getContext(), info.toDetail())
                    .setOnThemeListener(new DefaultThemeColorUtil(getView().getResources()))
                    .showInfo(info.toChapterSign())
                    .showShare(new int[]{1, 2})
                    .show();
        }
    }

    private void removePosition(int position) {
        synchronized (lock) {
            infos.remove(position);
        }
    }

    private DynamicInfo indexToInfo(int index) {
        synchronized (lock) {
            // The position must be a valid row, because get throws otherwise.
            return infos.get(index);
        }
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Only result code 1 for request 888 is applied; any other result only clears the
        // selection at the end.
        if (resultCode == 1 && requestCode == 888) {
            if (null == data || null == selectInfo) {
                selectIndex = -1;
                selectInfo = null;
                return;
            }
            int type = data.getIntExtra("type", 0);
            switch (type) {
                case 1://删除帖子
                    synchronized (lock) {
                        // This relies on selectIndex still naming the same row as when it was
                        // tapped.
                        infos.remove(selectIndex);
                    }
                    getView().removeNotifyPosition(selectIndex);
                    break;
                case 2://点赞或者评论
                    int commentCount = data.getIntExtra("commentCount", -1);
                    // The -1 default for a missing extra leaves the current count unchanged; 0 is
                    // a count that dropped to zero.
                    if (commentCount >= 0) {
                        selectInfo.setCommentsCount(commentCount);
                    }
                    int likeCount = data.getIntExtra("likeCount", -1);
                    if (likeCount >= 0) {
                        selectInfo.setLikesCount(likeCount);
                    }
                    getView().notifyPosition(selectIndex);
                    break;
            }
        }
        // The selection is cleared after every result, so a later result without a new tap finds
        // selectInfo null and returns early.
        selectIndex = -1;
        selectInfo = null;
    }
}
