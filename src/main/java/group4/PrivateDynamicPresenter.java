/*
 * Shows a paged list from the user review books endpoint and is marked deprecated. Pages are
 * requested by number and appended; the last page is found by comparing the reply's current page
 * with its page count. The item actions and detail-result handling follow the same request code
 * 888 pattern as the discover feed. onRefresh sends no request.
 */
package group4;

import android.content.Intent;
import android.os.Bundle;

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
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户阅读圈
 */
@Deprecated
public class PrivateDynamicPresenter extends ListPresenter<DynamicInfo, DynamicFragment> {

    /**
     * Taken from each reply and used by loadNextPage and by onStart.
     */
    private int currentPage = 1;
    private long pageSize = 20;
    private HashMap<String, String> requestParams;
    private PageParams<JSONObject> pageModel;
    private JSONObject pageBody;
    private Build<NetInfo<NetPagerInfo<DynamicInfo>>> fetchBuilder;
    private DynamicFetcher fetcher;

    private boolean needReload = true;

    private int selectedPosition;
    private DynamicInfo selectedItem;

    public PrivateDynamicPresenter(DynamicFragment view) {
        super(view);
        super.items = new ArrayList<>();
        // Request fields and the fetcher are built only when the view has arguments.
        Bundle arguments = this.getView().getArguments();

        if (null != arguments) {
            requestParams = new HashMap<>();
            Map<String, String> headers = new HashMap<>();
            // Only the current page and size set in loadPage are sent, since no model is assigned
            // here.
            pageModel = new PageParams<>();
            pageBody = new JSONObject();
            headers.put("Content-Type", "application/json");
            fetchBuilder = new Build<>();
            fetchBuilder.setHeadParams(headers);
            fetchBuilder.setParams(requestParams);
            fetchBuilder.setPostParamsType(0);
            fetchBuilder.setCacheType(CacheMode.NET_ONLY);
            fetchBuilder.setOnFetchListener(new OnFetchFinishListener<NetInfo<NetPagerInfo<DynamicInfo>>>() {
                @Override
                public void showView(NetInfo<NetPagerInfo<DynamicInfo>> data, boolean isFromCache) {
                    NetPagerInfo<DynamicInfo> pagerInfo = data.getData();
                    // For example, a reply with pages 3 and current 3 ends load-more.
                    if (pagerInfo.getPages() == pagerInfo.getCurrent()) {
                        getView().setNoMoreData(true);
                    }
                    currentPage = pagerInfo.getCurrent();
                    List<DynamicInfo> records = pagerInfo.getRecords();
                    // An empty page 1 shows the empty view; an empty later page changes nothing on
                    // screen.
                    if (null == records || records.size() == 0) {
                        if (currentPage == 1) {
                            getView().showEmpty();
                        }
                    } else {
                        synchronized (lock) {
                            // Records are appended in order at the end of the list.
                            items.addAll(records);
                        }
                        getView().showContent();
                    }
                }

                @Override
                public void showError(int code, String message) {
                    Logger.e("meta_group:PrivateDynamicPresenter--" + message);
                    // Only a failed page-1 request shows the network error; failures on later
                    // pages are only logged.
                    if (pageModel.getCurrent() == 1) {
                        getView().showNetworkError();
                    }
                }
            });
            fetcher = fetchBuilder.build(DynamicFetcher.class);
        }
    }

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
    public void onItemAction(final int clickAction, int position) {
        if (clickAction == DynamicFragment.clickType_item) {//点击事件
            // No permission check happens here; showCommentDetail does it before navigating.
            selectedItem = getDynamicInfo(position);
            selectedPosition = position;
            showCommentDetail(selectedItem.getNoteId());
        } else if (clickAction == DynamicFragment.clickType_star) {//点赞
            // Without the comment permission, the like is not sent and no dialog appears.
            if (!AccountPermissionManager.getInstance().runFunction("meta_home/comment")) {
                return;
            }
            getView().showProgressDialog(null);
            final DynamicInfo item = getDynamicInfo(position);
            Comment.likeStar(item.getNoteId(), 0, 1, !item.isLike(), new OnFetchFinishListener<NetInfo<Boolean>>() {
                @Override
                public void showView(NetInfo<Boolean> data, boolean isFromCache) {
                    getView().hideProgressDialog();
                    // The like flag comes from the server's Boolean reply. For example, true with
                    // a count of 4 gives 5, and false with 0 stays 0.
                    item.setLike(data.getData());
                    if (data.getData()) {
                        item.setLikesCount(item.getLikesCount() + 1);
                    } else {
                        item.setLikesCount(item.getLikesCount() == 0 ? 0 : item.getLikesCount() - 1);
                    }
                    getView().onItemChanged(position);
                }

                @Override
                public void showError(int code, String message) {
                    PluginRely.showToast(message);
                    getView().hideProgressDialog();
                }
            });
        } else if (clickAction == DynamicFragment.clickType_delete) {
            DynamicInfo info = getDynamicInfo(position);
            getView().showProgressDialog(null);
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
                            // The row is removed at the position captured at click time.
                            removeItem(position);
                            getView().onItemRemoved(position);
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
        }

    }

    /**
     * Pull-to-refresh sends no request.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void loadPage(int page) {
        if (page == 1) {
            getView().showLoading();
        }
        pageModel.setCurrent(page);
        pageModel.setSize(pageSize);
        requestParams.put("params", JSONObject.toJSONString(pageModel));
        // The serialized model is the only request parameter.
        fetcher.fetcher("/api/front/user/review/books");

    }

    @Override
    public void loadNextPage() {
        // For example, after the reply for page 2 this requests page 3.
        loadPage(currentPage + 1);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Same contract as the discover feed: result code 1 for request 888, where type 1 removes
        // the row and type 2 updates counts.
        if (resultCode == 1 && requestCode == 888 && null != data && null != selectedItem) {
            int type = data.getIntExtra("type", 0);
            if (type == 1) {
                synchronized (lock) {
                    items.remove(selectedPosition);
                }
                getView().onItemDeleted(selectedPosition);
            } else if (type == 2) {
                int commentCount = data.getIntExtra("commentCount", -1);
                // Absent extras default to -1 and are ignored; zero counts are applied.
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
        // Cleared after every call so that a later result cannot reach a stale item.
        selectedPosition = -1;
        selectedItem = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the current page, which is 1 on the first start, once per needReload.
        if (needReload) {
            loadPage(currentPage);
            needReload = false;
        }

    }

    public void showCommentDetail(long noteId) {
        // Without the comment permission nothing opens, and the selection set on click remains.
        if (!AccountPermissionManager.getInstance().runFunction("meta_home/comment")) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("newActivity", true);
        args.putLong("noteId", noteId);
        args.putBoolean("isShowFinishAnim", true);
        args.putString("from", "meta_group");
        // Request code 888 routes the result into handleActivityResult.
        startUrl(Router.makePageUrl("CommentDetailFragment"), args, 888);
    }

}
