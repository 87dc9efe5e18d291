/*
 * Loads the user's book reviews one page at a time and handles clicks on them: opening a review's
 * detail screen, toggling a like, or deleting it. The constructor builds one list fetcher around a
 * params map that loadPage rewrites before each request. The fetcher's callback appends each
 * page's records to the inherited items list under super.lock. onStart loads the first page once,
 * and loadNextPage asks for the page after the last one received. onActivityResult applies changes
 * made on the detail screen to the item that was clicked.
 */
package app.group.dynamic.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
public class DynamicPresenter2 extends DynamicListPresenter {
    private int page = 1;
    private long pageSize = 20;
    private boolean firstLoad = true;
    /**
     * Shared with fetchBuilder; loadPage puts the JSON page request under the "params" key before
     * each fetch.
     */
    private HashMap<String, String> params;
    private Fetcher.Build<NetInfo<NetPagerInfo<DynamicInfo>>> fetchBuilder;
    private DynamicFetcher fetcher;

    /**
     * Set when an item is clicked, read when the detail screen returns and cleared in
     * onActivityResult.
     */
    private int clickedPosition;
    private DynamicInfo clickedInfo;
    private PageParams<JSONObject> pageParams;

    public DynamicPresenter2(DynamicFragment view) {
        super(view);
        items = new ArrayList<>();
        // The params map, pageParams and fetcher are only created when the fragment has arguments,
        // and loadPage depends on all three.
        if (getView().getArguments() != null) {
            params = new HashMap<>();
            Map<String, String> headerParams = new HashMap<>();
            pageParams = new PageParams<>();
            JSONObject jsonObject = new JSONObject();
            headerParams.put("Content-Type", "application/json");
            fetchBuilder = new Fetcher.Build<>();
            fetchBuilder.setHeadParams(headerParams);
            fetchBuilder.setParams(params);
            fetchBuilder.setPostParamsType(0);
            fetchBuilder.setCacheType(CacheMode.NET_ONLY);
            fetchBuilder.setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<DynamicInfo>>>() {

                @Override
                public void showView(NetInfo<NetPagerInfo<DynamicInfo>> response, boolean isCache) {
                    NetPagerInfo<DynamicInfo> data = response.getData();
                    // Reaching the last page, for example pages 3 and current 3, shows the
                    // no-more-data footer; any records on that page are still added below.
                    if (data.getPages() == data.getCurrent()) {
                        getView().showNoMoreData();
                    }
                    // The page number follows the server's reply, so loadNextPage asks for current
                    // + 1.
                    page = data.getCurrent();
                    List<DynamicInfo> records = data.getRecords();
                    if (records == null || records.size() == 0) {
                        // The empty state is shown only for page 1; an empty later page leaves the
                        // existing rows alone.
                        if (page == 1) getView().showEmpty();
                    } else {
                        // This uses the same lock as getItem2, removeItem and onActivityResult, so
                        // the callback's append does not interleave with their reads and removals.
                        synchronized (DynamicPresenter2.super.lock) {
                            items.addAll(records);
                        }
                        getView().showContent();
                    }
                }

                @Override
                public void showError(int errorType, String errorMsg) {
                    Logger.e("meta_group:PrivateDynamicPresenter--" + errorMsg);
                    // Errors on later pages only log, so already loaded rows stay visible. The
                    // requested page counts, since page only moves on success.
                    if (pageParams.getCurrent() == 1) {
                        getView().showNetworkError();
                    }
                }
            });
            fetcher = fetchBuilder.build(DynamicFetcher.class);
        }
    }

    /**
     * Reads an item under the shared lock; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    private DynamicInfo getItem2(int position) {
        synchronized (super.lock) {
            return items.get(position);
        }
    }

    private void removeItem(int position) {
        synchronized (super.lock) {
            items.remove(position);
        }
    }

    @Override
    public void onItemAction(int itemType, int position) {
        if (itemType == DynamicFragment.clickType_item) {
            clickedInfo = getItem2(position);
            clickedPosition = position;
            openDetail(clickedInfo.getNoteId());
        } else if (itemType == DynamicFragment.clickType_star) {
            getView().showProgressDialog(null);
            DynamicInfo item = getItem2(position);
            // The request asks for the opposite of the item's current like state.
            Comment.likeStar(item.getNoteId(), 0, 1, !item.isLike(), new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {

                @Override
                public void showView(NetInfo<Boolean> response, boolean isCache) {
                    getView().hideProgressDialog();
                    // The like flag is taken from the server's reply, and the count moves by one
                    // in that direction.
                    item.setLike(response.getData());
                    if (response.getData()) {
                        item.setLikesCount(item.getLikesCount() + 1);
                    } else {
                        // An unlike never takes the count below zero: a count of 0 stays 0, and 5
                        // becomes 4.
                        item.setLikesCount(item.getLikesCount() == 0 ? 0 : item.getLikesCount() - 1);
                    }
                    getView().onItemChanged(position);
                }

                @Override
                public void showError(int errorType, String errorMsg) {
                    PluginRely.showToast(errorMsg);
                    getView().hideProgressDialog();
                }
            });
        } else if (itemType == DynamicFragment.clickType_delete) {
            DynamicInfo item = getItem2(position);
            getView().showProgressDialog(null);
            JSONArray array = new JSONArray();
            // The note id is sent as a one-element JSON array, so id 42 becomes params=[42].
            array.add(item.getNoteId());
            Map<String, String> param = new HashMap<>();
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("Content-Type", "application/json");
            param.put("params", JSON.toJSONString(array));
            Comment.DeleteCommentFetcher fetcher = new Fetcher.Build<NetInfo<Boolean>>()
                    .setParams(param)
                    .setPostParamsType(0)
                    .setHeadParams(headerParams)
                    .setCacheType(CacheMode.NET_ONLY)
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {

                        @Override
                        public void showView(NetInfo<Boolean> response, boolean isCache) {
                            getView().hideProgressDialog();
                            // The row is removed from the data list first and then from the view,
                            // both at the position captured when the delete was clicked.
                            removeItem(position);
                            getView().removeItem(position);
                        }

                        @Override
                        public void showError(int errorType, String errorMsg) {
                            PluginRely.showToast(errorMsg);
                            getView().hideProgressDialog();
                        }
                    }).build(Comment.DeleteCommentFetcher.class);
            String deleteApi = UrlManager.getBasePath() + "/api/front/books/note/delete";
            fetcher.fetch_Delete(deleteApi);

        }
    }

    @Override
    public void loadPage(int page) {
        // The loading state is only shown for the first page; later pages are added below rows
        // already on screen.
        if (page == 1) getView().showLoading();
        // The requested page is stored here, where showError reads it to decide whether to show a
        // network error.
        pageParams.setCurrent(page);
        pageParams.setSize(pageSize);
        params.put("params", JSONObject.toJSONString(pageParams));
        fetcher.fetcher("/api/front/user/review/books");
    }

    @Override
    public void loadNewer() {
    }

    @Override
    public void loadNextPage() {
        loadPage(page + 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first page is loaded only on the first onStart; later starts keep the rows already
        // loaded.
        if (firstLoad) {
            loadPage(page);
            firstLoad = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with code 1 for request 888 are used. Type 1 means the review was deleted,
        // so its row is removed. Type 2 carries new comment and like counts for it.
        if (resultCode == 1) {
            if (requestCode == 888 && data != null && clickedInfo != null) {
                int type = data.getIntExtra("type", 0);
                if (type == 1) {
                    synchronized (super.lock) {
                        super.items.remove(clickedPosition);
                    }
                    getView().onItemRemoved(clickedPosition);
                } else if (type == 2) {
                    int commentCount = data.getIntExtra("commentCount", -1);
                    // A missing extra (-1) leaves the stored count as it was.
                    if (commentCount >= 0) {
                        clickedInfo.setCommentsCount(commentCount);
                    }
                    int likeCount = data.getIntExtra("likeCount", -1);
                    if (likeCount >= 0) {
                        clickedInfo.setLikesCount(likeCount);
                    }
                    getView().onItemChanged(clickedPosition);
                }
            }
        }
        // The clicked state is cleared after every result, including ignored ones, so a later
        // result cannot change a row from an old click.
        clickedPosition = -1;
        clickedInfo = null;
    }

    /**
     * Opens the comment detail page in a new activity for the given note, tagged as coming from
     * "group".
     */
    public void openDetail(long noteId) {
        Bundle args = new Bundle();
        args.putBoolean("newActivity", true);
        args.putLong("noteId", noteId);
        args.putBoolean("isShowFinishAnim", true);
        args.putString("from", "group");
        // 888 is the request code checked in onActivityResult
        startUrl(Router.makePageUrl("CommentDetailFragment"), args, 888);

    }
}
