/*
 * Backs a feed list whose items come from two requests to the same discover endpoint; both bodies
 * carry the view's channel as type and an optional bookId. The page request, from loadPage and
 * loadNextPage, appends records and replaces the list on page 1. The refresh request, from
 * onRefresh, sends lastSyncKey and puts the returned records in front of the list. Changes to
 * items are guarded by the shared lock. Item actions open a detail page with request code 888,
 * toggle a like, delete a note or show a share dialog. handleActivityResult then applies the
 * detail page's result to the remembered item.
 */
package group4;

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
import com.selmero.reader.global.net.Fetcher.Build;
import com.selmero.reader.global.net.Fetcher.OnFetchFinishListener;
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

public class DynamicPresenter extends ListPresenter<DynamicInfo, DynamicFragment> {

    /**
     * Body key used by both requests: it stays 0 in the page body and is set from lastSyncKey in
     * the sync body.
     */
    private final String syncKeyParam = "syncKey";

    private HashMap<String, String> syncParams;
    private PageParams<JSONObject> syncModel;
    private JSONObject syncBody;
    private Build<NetInfo<NetPagerInfo<DynamicInfo>>> syncFetchBuilder;
    private DynamicFetcher syncFetcher;
    /**
     * Sync key of the first record from page 1 or from the latest non-empty refresh. It starts at
     * 0 and is sent by onRefresh.
     */
    private long lastSyncKey;

    /**
     * Taken from the server's current page in each page reply; loadNextPage requests this value
     * plus one.
     */
    private int currentPage = 1;
    /**
     * Used as the page size of both requests and as the last-page test. For example, a reply with
     * 7 records is below 20 and ends load-more, while 20 records keep it enabled.
     */
    private long pageSize = 20;
    private HashMap<String, String> requestParams;
    private PageParams<JSONObject> pageModel;
    private JSONObject pageBody;
    private Build<NetInfo<NetPagerInfo<DynamicInfo>>> pageFetchBuilder;
    private DynamicFetcher pageFetcher;

    /**
     * Starts true, so the first onStart loads page 1; setNeedReload(true) forces another reload on
     * the next start.
     */
    private boolean needReload = true;

    /**
     * Set on an item click and read, then reset, by handleActivityResult.
     */
    private int selectedPosition;
    private DynamicInfo selectedItem;

    private String bookId;

    public DynamicPresenter(DynamicFragment view) {
        super(view);
        super.items = new ArrayList<>();
        // Without arguments the constructor stops here. Only the empty items list exists then, and
        // no request fields or fetchers are built.
        Bundle arguments = this.getView().getArguments();
        if (null == arguments) {
            return;
        }
        bookId = arguments.getString("bookId");
        requestParams = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        pageModel = new PageParams<>();
        pageBody = new JSONObject();
        pageBody.put(syncKeyParam, 0);
        pageBody.put("type", getView().getChannel());
        if (!TextUtils.isEmpty(bookId)) {
            pageBody.put("bookId", bookId);
        }
        // The body becomes the model of pageModel, so loadPage serializes it together with the
        // page number and size.
        pageModel.setModel(pageBody);
        headers.put("Content-Type", "application/json");
        pageFetchBuilder = new Build<>();
        pageFetchBuilder.setHeadParams(headers);
        // loadPage puts the serialized "params" entry into this map before each fetch.
        pageFetchBuilder.setParams(requestParams);
        pageFetchBuilder.setPostParamsType(0);
        pageFetchBuilder.setCacheType(CacheMode.NET_ONLY);
        pageFetchBuilder.setOnFetchListener(new OnFetchFinishListener<NetInfo<NetPagerInfo<DynamicInfo>>>() {
            @Override
            public void showView(NetInfo<NetPagerInfo<DynamicInfo>> data, boolean isFromCache) {
                // A reply with no data ends load-more but still switches to the content view
                // below.
                if (null == data.getData()) {
                    getView().setNoMoreData(true);
                } else {
                    NetPagerInfo<DynamicInfo> pagerInfo = data.getData();
                    currentPage = pagerInfo.getCurrent();
                    List<DynamicInfo> records = pagerInfo.getRecords();
                    if (null == records || records.size() < pageSize) {
                        getView().setNoMoreData(true);
                    }
                    if (null != records && records.size() > 0) {
                        // Only page 1 sets lastSyncKey, from its first record. Later pages leave
                        // the sync point unchanged.
                        if (currentPage == 1) {
                            lastSyncKey = records.get(0).getSyncKey();
                        }
                        synchronized (lock) {
                            // A reload of page 1 replaces the rows instead of adding them again.
                            if (currentPage == 1) {
                                items.clear();
                            }
                            items.addAll(records);
                        }
                    }
                }
                // Runs on every successful reply, including empty ones.
                getView().showContent();
            }

            @Override
            public void showError(int code, String message) {
                getView().showNetworkError();
            }
        });
        pageFetcher = pageFetchBuilder.build(DynamicFetcher.class);
        syncParams = new HashMap<>();
        syncModel = new PageParams<>();
        syncBody = new JSONObject();
        syncBody.put("type", getView().getChannel());
        if (!TextUtils.isEmpty(bookId)) {
            syncBody.put("bookId", bookId);
        }
        syncModel.setModel(syncBody);
        syncFetchBuilder = new Build<>();
        syncFetchBuilder.setHeadParams(headers);
        syncFetchBuilder.setParams(syncParams);
        syncFetchBuilder.setPostParamsType(0);
        syncFetchBuilder.setCacheType(CacheMode.NET_ONLY);
        // Refresh replies prepend newer records instead of replacing the page.
        syncFetchBuilder.setOnFetchListener(new OnFetchFinishListener<NetInfo<NetPagerInfo<DynamicInfo>>>() {
            @Override
            public void showView(NetInfo<NetPagerInfo<DynamicInfo>> data, boolean isFromCache) {
                NetPagerInfo<DynamicInfo> pagerInfo = data.getData();
                // After a refresh, load-more is allowed again and goes on from the last page
                // loaded. A reply without data has no newer records.
                getView().setNoMoreData(false);
                List<DynamicInfo> records = null == pagerInfo ? null : pagerInfo.getRecords();
                if (null != records && records.size() > 0) {
                    // The next refresh asks from the first record just received.
                    lastSyncKey = records.get(0).getSyncKey();
                    synchronized (lock) {
                        // New records go in front of the existing ones, so every existing position
                        // shifts. For example, 3 new records move the item at position 0 to
                        // position 3.
                        items.addAll(0, records);
                    }
                }
                getView().showContent();
            }

            @Override
            public void showError(int code, String message) {
                // The message is logged before the same network-error view that the page request
                // uses.
                Logger.e("meta_group:DynamicPresenter--" + message);
                getView().showNetworkError();
            }
        });
        syncFetcher = syncFetchBuilder.build(DynamicFetcher.class);
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list.
     */
    private DynamicInfo getDynamicInfo(int position) {
        synchronized (lock) {
            return items.get(position);
        }
    }

    private void removeItem(int position) {
        synchronized (lock) {
            items.remove(position);
        }
    }

    @Override
    public void onItemAction(int clickAction, int position) {
        // A click needs the comment permission. The item and position are remembered so that
        // handleActivityResult can update them after the detail page returns.
        if (clickAction == DynamicFragment.clickType_item) {//点击事件
            if (AccountPermissionManager.getInstance().runFunction("meta_home/comment")) {
                selectedItem = getDynamicInfo(position);
                selectedPosition = position;
                showCommentDetail(selectedItem.getNoteId());
            }
        } else if (clickAction == DynamicFragment.clickType_star) {//点赞
            if (AccountPermissionManager.getInstance().runFunction("meta_home/comment")) {
                getView().showProgressDialog(null);
                DynamicInfo item = getDynamicInfo(position);
                // The requested like state is the inverse of the current flag.
                Comment.likeStar(item.getNoteId(), 0, 1, !item.isLike(), new OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isFromCache) {
                        getView().hideProgressDialog();
                        // On success the local flag is flipped without reading the reply's
                        // Boolean. The count moves by one and stays at 0 or above, so unliking
                        // with count 0 leaves 0.
                        item.setLike(!item.isLike());
                        if (item.isLike()) {
                            item.setLikesCount(item.getLikesCount() + 1);
                        } else {
                            item.setLikesCount(item.getLikesCount() == 0 ? 0 : item.getLikesCount() - 1);
                        }
                        // Uses the position captured when the item was clicked.
                        getView().onItemChanged(position);
                    }

                    @Override
                    public void showError(int code, String message) {
                        PluginRely.showToast(message);
                        getView().hideProgressDialog();
                    }
                });
            }
        } else if (clickAction == DynamicFragment.clickType_delete) {
            DynamicInfo info = getDynamicInfo(position);
            getView().showProgressDialog(null);
            // The single note id is wrapped in a JSON array and sent as "params", for example
            // [123].
            JSONArray array = new JSONArray();
            array.add(info.getNoteId());
            Map<String, String> param = new HashMap<>();
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            param.put("params", JSON.toJSONString(array));
            Comment.DeleteCommentFetcher fetcher = new Build<NetInfo<Boolean>>()
                    .setParams(param)
                    .setPostParamsType(0)
                    .setHeadParams(headers)
                    .setCacheType(CacheMode.NET_ONLY)
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                        @Override
                        public void showView(NetInfo<Boolean> data, boolean isFromCache) {
                            getView().hideProgressDialog();
                            // The item is looked up again, since a refresh may have put newer
                            // items above it in the meantime.
                            int index;
                            synchronized (lock) {
                                index = items.indexOf(info);
                            }
                            // An index of -1 means no equal item is left in the list; then nothing
                            // is removed or notified.
                            if (index >= 0) {
                                removeItem(index);
                                getView().onItemRemoved(index);
                            }
                        }

                        @Override
                        public void showError(int code, String message) {
                            PluginRely.showToast(message);
                            getView().hideProgressDialog();
                        }
                    })
                    .build(Comment.DeleteCommentFetcher.class);
            fetcher
                    .fetch_Delete(UrlManager.getBasePath() + "/api/front/books/note/delete");
        } else if (clickAction == DynamicFragment.clickType_share) {
            DynamicInfo item = getDynamicInfo(position);
            // The dialog is built from the item's detail form and shows the item's chapter sign as
            // its info.
            ShareOrMoreDialog shareOrMoreDialog = new ShareOrMoreDialog(getView().getContext(), item.toDetail());
            shareOrMoreDialog.setOnThemeListener(new DefaultThemeColorUtil(getView().getResources())).showInfo(item.toChapterSign()).showShare(new int[]{1, 2}).show();
        }

    }

    @Override
    public void onRefresh() {
        // The sync key is sent as a string, unlike the numeric 0 in the page body.
        syncBody.put(syncKeyParam, String.valueOf(lastSyncKey));
        // Each refresh asks for page 1 with the normal page size, relative to lastSyncKey.
        syncModel.setCurrent(1);
        syncModel.setSize(pageSize);
        // This overwrites any earlier "params" entry, so every call sends the current key.
        syncParams.put("params", JSONObject.toJSONString(syncModel));
        // Same endpoint as loadPage; the requests differ only in body and listener.
        syncFetcher.fetcher("/api/front/user/discover");
    }

    @Override
    public void loadPage(int page) {
        // Page 1 enables load-more again and shows the loading view before the fetch.
        if (page == 1) {
            getView().setNoMoreData(false);
            getView().showLoading();
        }
        // The page number is written into the shared model, and the model is serialized into
        // requestParams for this fetch.
        pageModel.setCurrent(page);
        pageModel.setSize(pageSize);
        requestParams.put("params", JSONObject.toJSONString(pageModel));
        pageFetcher.fetcher("/api/front/user/discover");

    }

    @Override
    public void loadNextPage() {
        // For example, after the reply for page 2 this requests page 3. A refresh does not change
        // currentPage.
        loadPage(currentPage + 1);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 888, which showCommentDetail uses, with result code 1, an Intent and a
        // remembered item is handled. Detail type 1 removes the row; type 2 updates its counts.
        if (resultCode == 1 && requestCode == 888 && null != data && null != selectedItem) {
            int type = data.getIntExtra("type", 0);
            if (type == 1) {
                synchronized (lock) {
                    // Removal is by the position stored at click time.
                    items.remove(selectedPosition);
                }
                getView().onItemDeleted(selectedPosition);
            } else if (type == 2) {
                int commentCount = data.getIntExtra("commentCount", -1);
                // Values of -1 mean the extra was absent and leave the count; 0 is applied.
                if (commentCount >= 0) {
                    selectedItem.setCommentsCount(commentCount);
                }
                int likeCount = data.getIntExtra("likeCount", -1);
                if (likeCount >= 0) {
                    selectedItem.setLikesCount(likeCount);
                }
                getView().onItemChanged(selectedPosition);
            }
        }
        // Cleared after every call, including unmatched ones, so a later result cannot reach a
        // stale item.
        selectedPosition = -1;
        selectedItem = null;
    }

    @Override
    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the flag at error level on every start.
        Log.e("DyNamicP", "onStart=" + needReload);
        // Loads page 1 only while needReload is set, then clears the flag until
        // setNeedReload(true).
        if (needReload) {
            currentPage = 1;
            loadPage(currentPage);
            needReload = false;
        }
    }

    public void showCommentDetail(long noteId) {
        Bundle args = new Bundle();
        args.putBoolean("newActivity", true);
        args.putLong("noteId", noteId);
        args.putBoolean("isShowFinishAnim", true);
        args.putString("from", "meta_group");
        // Request code 888 routes the detail page's result into handleActivityResult.
        startUrl(Router.makePageUrl("CommentDetailFragment"), args, 888);
    }

}
