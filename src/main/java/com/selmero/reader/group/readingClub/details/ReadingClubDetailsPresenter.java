/*
 * Drives a reading-club details page. On first start it loads the club's info and hands it to the
 * fragment. For the selected tab it loads pages of trends, book lists, activities or members into
 * one shared list that the tab view holder renders. Three long-lived fetchers, built in the
 * two-argument constructor, append server pages to the inherited infos list and record the
 * server's page in current_pager. Refresh, requestMore and toData all route through toRealData,
 * and toData must run first because it sets the tab and creates the page parameters. Join, leave,
 * like, delete and navigation actions build one-off fetchers or open other pages, most also
 * reporting a click through BuryingPointAPI.
 */
package com.selmero.reader.group.readingClub.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.fetcher.Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.dynamic.presenter.BaseDynamicPresenter;
import com.selmero.reader.group.model.ActivityInfo;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.group.readingClub.ReleaseClubFragment;
import com.selmero.reader.group.readingClub.info.ReadingClubInfoFragment;
import com.selmero.reader.group.readingClub.mangaer.ManagerReadingClubFragment;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.BookListInfo;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.dialog.CenterEditDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the club details fragment, using Object as the list item type so trends, book
 * lists, activities and members can share the inherited infos list.
 */
public class ReadingClubDetailsPresenter extends BaseDynamicPresenter<Object, ReadingClubDetailsFragment> {

    /**
     * Set after the first onStart so the club info request is not repeated each time the page
     * returns to the foreground.
     */
    private boolean isInit = false;

    /**
     * Leaves holder, infos and the three list fetchers unset, so the paging and list-click methods
     * work only with the two-argument form.
     */
    public ReadingClubDetailsPresenter(ReadingClubDetailsFragment view) {
        super(view);
    }

    /**
     * Creates the list state and one fetcher per response shape. Each fetcher parses the JSON body
     * with fastjson into a typed NetInfo page and feeds the records into infos.
     */
    public ReadingClubDetailsPresenter(ReadingClubDetailsFragment view, ReadingClubDetailsFragment.TabPagerViewHolder viewHolder) {
        super(view);
        this.holder = viewHolder;
        infos = new ArrayList<>();
        // Serves both the trend tab and the book-list tab, since both endpoints return
        // BookListInfo records; only the URL differs.
        dyBuild = new Fetcher.Build<NetInfo<NetPagerInfo<BookListInfo>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<BookListInfo>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<BookListInfo>> data, boolean isCache) {
                        // No page in the response is treated as the end of the list, and the
                        // holder still redraws so its loading state clears.
                        if (data.getData() == null) {
                            holder.loadEnd(true);
                            holder.showViews();
                            return;
                        }
                        NetPagerInfo<BookListInfo> pagerInfo = data.getData();
                        // current_pager follows the page the server reports, not the page that was
                        // requested. requestMore relies on this value to ask for the next page.
                        current_pager = pagerInfo.getCurrent();
                        // Page 1 replaces the list and later pages append. After a refresh, a
                        // response reporting page 1 with 20 records leaves exactly those 20 in
                        // infos.
                        if (current_pager == 1) {
                            infos.clear();
                        }
                        List<BookListInfo> newData = pagerInfo.getRecords();
                        // A short page ends paging. With pager_size 20, a page of 13 records calls
                        // loadEnd(true). A full page of 20 leaves paging open, so the next
                        // requestMore fetches a page that may come back short or empty.
                        if (newData == null || newData.size() < pager_size) {
                            holder.loadEnd(true);
                        }
                        if (newData != null && newData.size() > 0) {
                            infos.addAll(newData);
                        }
                        holder.showViews();
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        getView().showError(msg);
                    }
                });
        // Built once and reused; before each fetch the request body is set again on dyBuild.
        dyFetcher = dyBuild.build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<NetPagerInfo<BookListInfo>>>() {
        }));
        // Member tab. The same null, first-page and short-page rules apply to AuthorUser records.
        userBuild = new Fetcher.Build<NetInfo<NetPagerInfo<AuthorUser>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<AuthorUser>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<AuthorUser>> data, boolean isCache) {
                        if (data.getData() == null) {
                            holder.loadEnd(true);
                            holder.showViews();
                            return;
                        }
                        NetPagerInfo<AuthorUser> pagerInfo = data.getData();
                        current_pager = pagerInfo.getCurrent();
                        if (current_pager == 1) {
                            infos.clear();
                        }
                        List<AuthorUser> newData = pagerInfo.getRecords();
                        if (newData == null || newData.size() < pager_size) {
                            holder.loadEnd(true);
                        }
                        if (newData != null && newData.size() > 0) {
                            infos.addAll(newData);
                        }
                        holder.showViews();
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        holder.showError(msg);
                    }
                });
        userFetcher = userBuild.build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<NetPagerInfo<AuthorUser>>>() {
        }));

        // Activity tab, filled with ActivityInfo records under the same paging rules.
        activityBuild = new Fetcher.Build<NetInfo<NetPagerInfo<ActivityInfo>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ActivityInfo>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<ActivityInfo>> data, boolean isCache) {
                        if (data.getData() == null) {
                            holder.loadEnd(true);
                            holder.showViews();
                            return;
                        }
                        NetPagerInfo<ActivityInfo> pagerInfo = data.getData();
                        current_pager = pagerInfo.getCurrent();
                        if (current_pager == 1) {
                            infos.clear();
                        }
                        List<ActivityInfo> newData = pagerInfo.getRecords();
                        if (newData == null || newData.size() < pager_size) {
                            holder.loadEnd(true);
                        }
                        if (newData != null && newData.size() > 0) {
                            infos.addAll(newData);
                        }
                        holder.showViews();
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        holder.showError(msg);
                    }
                });
        activityFetcher = activityBuild.build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<NetPagerInfo<ActivityInfo>>>() {
        }));
    }

    /**
     * Tab list view holder that receives loadEnd, showViews, showError and the row notifications
     * from the callbacks.
     */
    private ReadingClubDetailsFragment.TabPagerViewHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Club info is fetched on the first start only; the tab lists load separately through
        // toData.
        if (!isInit) {
            requestClubDetails();
            isInit = true;
        }
    }

    /**
     * GET request for the club's info, passing the fragment's club id and the reference and tabs
     * flags as "true". On success the whole ReaderClubInfo goes to the fragment's showViews.
     */
    private void requestClubDetails() {
        Fetcher.Build<NetInfo<ReaderClubInfo>> build = new Fetcher.Build<NetInfo<ReaderClubInfo>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("id", String.valueOf(getView().getClubId()))
                .setParams("reference", String.valueOf(true))
                .setParams("tabs", String.valueOf(true))
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<ReaderClubInfo>>() {

                    @Override
                    public void showView(NetInfo<ReaderClubInfo> readerClubInfoNetInfo, boolean isCache) {
                        ReaderClubInfo info = readerClubInfoNetInfo.getData();
                        // A response without data is sent through this listener's own showError
                        // with code -1, so the fragment shows its usual error state.
                        if (info == null) {
                            showError(-1, "数据出错");
                            return;
                        }
                        getView().showViews(info);
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        getView().showError(msg);
                    }
                });
        build.build(input ->
                JSONObject.parseObject(input, new TypeReference<NetInfo<ReaderClubInfo>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/reading/partyInfo");
    }

    /**
     * Tab codes compared against ChannelPage.getTab() in toRealData and against holder.getTab() in
     * gotoOther.
     */
    public static final String dynamic = "10", book_list = "11", activity = "12", member = "13";

    /**
     * Page number last reported by the server, reset to 1 on refresh. requestMore adds one to it.
     */
    private int current_pager = 1;
    /**
     * Sent as the page size and used as the threshold for detecting the last page.
     */
    final private int pager_size = 20;
    /**
     * Shared request body for every tab list. Its model carries the channel id as both id and
     * partyId, and for activities an optional type.
     */
    private PageParams<JSONObject> pageParams;

    /**
     * Current tab code set by toData; it decides which endpoint toRealData calls.
     */
    private String tab;
    /**
     * Selected sub-section; only the activity request reads its "type".
     */
    private JSONObject childTab;

    /**
     * Permission flags are answered by the fragment, which holds the club info.
     */
    @Override
    public boolean isMaster() {
        return getView().isMaster();
    }

    @Override
    public boolean isAllowComments() {
        return getView().isAllowComments();
    }

    @Override
    public boolean isAllowLike() {
        return getView().isAllowLike();
    }

    /**
     * The button label decides the action. "已加入" asks to leave, and "管理" opens management. Any
     * other label goes through the permission check and then the join flow. A club with a password
     * asks for it first, then for the reason when it needs one too.
     */
    public void addClub(ReaderClubInfo info, String text) {
        if ("已加入".equals(text)) {
            exitDialog(info);
            return;
        }
        if ("管理".equals(text)) {
            gotoManager(info);
            return;
        }
        // A false result stops the join before any dialog opens or request is sent.
        boolean result = AccountPermissionManager.getInstance().identityRunFunction("meta_group/addBookClub");
        if (!result) return;
        // The reason flag is passed along so the password dialog can chain into the reason dialog.
        if (info.isHavePassword()) {
            showInputPassDialog(info.getId(), info.isExcuse());
            return;
        }
        if (info.isExcuse()) {
            showInputExcuseDialog(info.getId(), null);
            return;
        }
        requestAddClub(info.getId(), null, null);
    }

    /**
     * Opens the management page with the club info as a serializable argument, under request code
     * 999.
     */
    private void gotoManager(ReaderClubInfo info) {
        ManagerReadingClubFragment fragment = new ManagerReadingClubFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        fragment.setArguments(bundle);
        startFragment(fragment, 999);
        BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", "readingClubManage"));
    }

    /**
     * Either button dismisses the dialog. Only index 1, the right-hand button, sends the leave
     * request.
     */
    private void exitDialog(ReaderClubInfo info) {
        new CenterCommentDialog(getView().getContext())
                .setTitle("退出小组")
                .setContent("确认退出这个读书会吗？")
                .setLeft("取消")
                .setRight("确认")
                .setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog baseDialog, int i, View view) {
                        baseDialog.dismiss();
                        if (i == 1)
                            requestExitClub(info);
                    }
                }).show();
    }

    /**
     * POSTs the party id as a string and shows a progress dialog until the response or error
     * arrives.
     */
    private void requestExitClub(ReaderClubInfo info) {
        getView().showProgressDialog(null);
        JSONObject object = new JSONObject();
        object.put("partyId", String.valueOf(info.getId()));
        Fetcher.Build<NetInfo<Boolean>> build = new Fetcher.Build<NetInfo<Boolean>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> booleanNetInfo, boolean isCache) {
                        getView().hideProgressDialog();
                        // A result of Activity.RESULT_OK tells the caller that membership
                        // changed before this page closes.
                        getView().setResult(Activity.RESULT_OK);
                        getView().finish();
                        BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", "quit_Click"));
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(msg);
                    }
                });
        build.build(input ->
                JSONObject.parseObject(input, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/exitParty");
    }

    /**
     * Empty or null reason and password are left out of the body. For example, id 42 with password
     * "1234" and no reason sends {"partyId":"42","password":"1234"}.
     */
    private void requestAddClub(long partyId, String excuse, String password) {
        getView().showProgressDialog(null);
        JSONObject object = new JSONObject();
        object.put("partyId", String.valueOf(partyId));
        if (!TextUtils.isEmpty(excuse))
            object.put("excuse", excuse);
        if (!TextUtils.isEmpty(password))
            object.put("password", password);
        Fetcher.Build<NetInfo<Boolean>> build = new Fetcher.Build<NetInfo<Boolean>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> booleanNetInfo, boolean isCache) {
                        getView().hideProgressDialog();
                        // The new label matches the first check in addClub, so a second tap on the
                        // same button offers to leave instead of joining again.
                        getView().updateAddClub("已加入");
                        BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", "join_Click"));
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(msg);
                    }
                });
        build.build(input ->
                JSONObject.parseObject(input, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/joinParty");
    }

    /**
     * Password step: number-only input. Index 1 confirms; the other button just closes the dialog.
     */
    private void showInputPassDialog(long id, boolean excuse) {
        new CenterEditDialog(getView().getContext())
                .edit(editText -> {
                    editText.setHint("请输入口令");
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                })
                .setTitle("验证")
                .setLeft("取消")
                .setRight("确定")
                .setOnDialogClickListener((baseDialog, i, view) -> {
                    baseDialog.dismiss();
                    if (i == 1) {
                        // The typed text is read from the clicked view's tag rather than from the
                        // EditText. A club that also wants a reason asks for it next.
                        if (excuse) {
                            showInputExcuseDialog(id, (String) view.getTag());
                        } else {
                            requestAddClub(id, null, (String) view.getTag());
                        }
                    }
                }).show();
    }

    /**
     * Reason step. The password comes from the previous dialog and is null when the club has none.
     */
    private void showInputExcuseDialog(long id, String password) {
        new CenterEditDialog(getView().getContext())
                .edit(editText -> {
                    editText.setHint("请输入加入理由");
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                })
                .setTitle("验证")
                .setLeft("取消")
                .setRight("确定")
                .setOnDialogClickListener((baseDialog, i, view) -> {
                    baseDialog.dismiss();
                    if (i == 1) {
                        requestAddClub(id, (String) view.getTag(), password);
                    }
                }).show();
    }

    /**
     * Restarts the current tab's list from page 1.
     */
    @Override
    public void refresh() {
        current_pager = 1;
        toRealData(1);
    }

    @Override
    public void requestData(int pager) {
        toRealData(pager);
    }

    /**
     * Results from the pages opened with request codes are not handled here.
     */
    @Override
    public void result(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Builds on the page the server last reported; for example, after page 3 it asks for page 4.
     */
    @Override
    public void requestMore() {
        toRealData(current_pager + 1);
    }

    /**
     * Same restart as refresh, starting again at page 1.
     */
    @Override
    public void refreshData() {
        current_pager = 1;
        toRealData(1);
    }

    /**
     * Switches the list to a channel. It takes the first child tab only when the list is
     * non-empty; otherwise the earlier childTab stays. The page parameters are created once, but
     * each call replaces their model, so any earlier "type" is dropped.
     */
    public void toData(ChannelPage data) {
        tab = data.getTab();
        List<JSONObject> objectList = data.getChildTabs();
        if (objectList != null && !objectList.isEmpty()) {
            childTab = objectList.get(0);
        }
        if (pageParams == null) {
            pageParams = new PageParams<>();
        }
        JSONObject object = new JSONObject();
        object.put("id", data.getChannelId());
        object.put("partyId", data.getChannelId());
        pageParams.setModel(object);
        pageParams.setSize(pager_size);
        current_pager = 1;
        toRealData(current_pager);
    }

    private void toRealData(int pager) {
        // Reopens paging on a first-page request so an earlier end-of-list state does not block
        // the new list.
        if (pager == 1) holder.loadEnd(false);
        // Stays -1 for an unknown tab code, and then no request is sent.
        int index = -1;
        switch (tab) {
            case dynamic:
                index = 0;
                break;
            case book_list:
                index = 1;
                break;
            case activity:
                index = 2;
                break;
            case member:
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                toDynamicData(pager);
                break;
            case 1:
                toBookListData(pager);
                break;
            case 2:
                toActivityData(pager);
                break;
            case 3:
                toMemberData(pager);
                break;
        }
    }

    //子版块
    public void setChildTab(Object obj) {
        if (obj instanceof JSONObject)
            childTab = (JSONObject) obj;
    }

    /**
     * Each builder is kept next to its fetcher because the JSON body is set on the builder again
     * before every request.
     */
    private Fetcher.Build<NetInfo<NetPagerInfo<BookListInfo>>> dyBuild;
    private Fetcher<NetInfo<NetPagerInfo<BookListInfo>>> dyFetcher;

    private Fetcher.Build<NetInfo<NetPagerInfo<AuthorUser>>> userBuild;
    private Fetcher<NetInfo<NetPagerInfo<AuthorUser>>> userFetcher;

    private Fetcher.Build<NetInfo<NetPagerInfo<ActivityInfo>>> activityBuild;
    private Fetcher<NetInfo<NetPagerInfo<ActivityInfo>>> activityFetcher;

    /**
     * Adds the sub-section type to the shared model. When childTab is null, the model keeps
     * whatever type it already had.
     */
    private void toActivityData(int pager) {
        pageParams.setCurrent(pager);
        if (childTab != null)
            pageParams.getModel().put("type", childTab.getString("type"));
        activityBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        activityFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/findActivity");
    }

    /**
     * Members are fetched with the shared model as is; a type left by the activity tab is sent
     * too.
     */
    private void toMemberData(int pager) {
        pageParams.setCurrent(pager);
        userBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        userFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/findUsers");
    }

    /**
     * Uses the same fetcher as the trend tab, but posts to the book-list endpoint.
     */
    private void toBookListData(int pager) {
        pageParams.setCurrent(pager);
        dyBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        dyFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/findBookList");
    }

    /**
     * Trend tab, sharing dyFetcher and its callbacks with the book-list tab.
     */
    private void toDynamicData(int pager) {
        pageParams.setCurrent(pager);
        dyBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        dyFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/findTrends");
    }

    /**
     * After the comment-permission gate, opens the comment detail page for one trend as type 1,
     * under request code 888.
     */
    public void gotoDynamicDetail(long id) {
        boolean result = AccountPermissionManager.getInstance().identityRunFunction("meta_home/comment");
        if (!result) return;

        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putLong("noteId", id);
        bundle.putBoolean("isShowFinishAnim", true);
        bundle.putString("from", "meta_group");
        bundle.putInt("type", 1);//1动态
        String url = Router.makePageUrl("CommentDetailFragment");
        startUrl(url, bundle, 888);
    }

    /**
     * Opens the H5 book-list page with the record id in the query through PluginRely jump type 8.
     */
    private void gotoBookListDetails(BookListInfo info) {
        Intent intent = new Intent();
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/party/booklist?id=" + info.getId() + "&wx=true");
        intent.putExtra("newActivity", true);//是否新页面打开
        intent.putExtra("carryTitle", false);
        intent.putExtra("isShowTitle", false);
        PluginRely.jump(8, intent);
    }

    @Override
    public void gotoOther(int type, int pos) {
        // Dispatches by the record's class at that position. A BookListInfo opens the H5 book list
        // only when the holder's tab is the book-list code; otherwise it opens the trend detail.
        if (type == DynamicFragment.clickType_item) {
            Object object = getDataFromIndex(pos);
            if (object instanceof BookListInfo) {
                BookListInfo info = (BookListInfo) object;
                if (holder.getTab().equals(book_list)) {
                    gotoBookListDetails(info);
                    BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", "bookListAreaClick"));
                } else {
                    gotoDynamicDetail(info.getId());
                    BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", "dynamicAreaClick"));
                }
            }
            if (object instanceof ActivityInfo) {
                ActivityInfo info = (ActivityInfo) object;
                // Activities open with the name, jump type and link carried in the record itself.
                PluginRely.jump(info.getName(), info.getJumpType(), info.getHref());
            }
        } else if (type == DynamicFragment.clickType_star) {

            // Liking needs the same comment permission as opening a trend.
            boolean result = AccountPermissionManager.getInstance().identityRunFunction("meta_home/comment");
            if (!result) return;

            getView().showProgressDialog(null);
            BookListInfo info = (BookListInfo) getDataFromIndex(pos);
            //点赞
            JSONObject object = new JSONObject();
            object.put("dataId", String.valueOf(info.getId()));
            object.put("partyId", String.valueOf(getView().getClubId()));
            // isUnLike is true when the row is already liked, so one request toggles it.
            object.put("isUnLike", info.isLike());
            // Type 1 marks a trend, matching the type passed to the comment detail page.
            object.put("type", 1);
            Fetcher.Build<NetInfo<Boolean>> build = new Fetcher.Build<NetInfo<Boolean>>()
                    .setCacheType(CacheMode.NET_ONLY)
                    .setDefHeadContent()
                    .setJsonParams(object.toJSONString())
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                        @Override
                        public void showView(NetInfo<Boolean> booleanNetInfo, boolean isCache) {
                            getView().hideProgressDialog();
                            if (holder != null) {
                                // The server call succeeded, so the row's state is flipped locally
                                // instead of reloaded. A liked row with 5 likes becomes unliked
                                // with 4, and notifyPosition redraws only that row.
                                if (info.isLike()) {
                                    info.setLike(false);
                                    info.setLikesCount(info.getLikesCount() - 1);
                                } else {
                                    info.setLike(true);
                                    info.setLikesCount(info.getLikesCount() + 1);
                                }
                                holder.notifyPosition(pos);
                            }
                        }

                        @Override
                        public void showError(int errorCode, String msg) {
                            getView().hideProgressDialog();
                            PluginRely.showToast(msg);
                        }
                    });
            build.build(inputString ->
                    JSONObject.parseObject(inputString, new TypeReference<NetInfo<Boolean>>() {
                    }))
                    .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/like");
        } else if (type == DynamicFragment.clickType_delete) {
            //删除
            BookListInfo info = (BookListInfo) getDataFromIndex(pos);
            JSONObject object = new JSONObject();
            object.put("id", info.getId());
            Fetcher.Build<NetInfo<Boolean>> build = new Fetcher.Build<NetInfo<Boolean>>()
                    .setDefHeadContent()
                    .setJsonParams(object.toJSONString())
                    .setCacheType(CacheMode.NET_ONLY)
                    .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                        @Override
                        public void showView(NetInfo<Boolean> booleanNetInfo, boolean isCache) {
                            getView().hideProgressDialog();
                            // Removes the row from the shared list and the adapter at the same
                            // index. An empty list then switches the holder to its empty view.
                            infos.remove(pos);
                            holder.notifyRemove(pos);
                            if (infos.size() <= 0) {
                                holder.showNone();
                            }
                        }

                        @Override
                        public void showError(int errorCode, String msg) {
                            PluginRely.showToast(msg);
                            getView().hideProgressDialog();
                        }
                    });
            // Here the response is parsed by Comment.DeleteCommentFetcher rather than an inline
            // lambda.
            Fetcher<NetInfo<Boolean>> fetcher = build.build(Comment.DeleteCommentFetcher.class);
            fetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/deleteTrends");
        } else if (type == DynamicFragment.clickType_item_video) {
            // Passes the trend's video to PluginRely jump type 1001.
            BookListInfo info = (BookListInfo) getDataFromIndex(pos);
            Intent intent = new Intent();
            intent.putExtra("info", info.getVideo());
            PluginRely.jump(1001, intent);
        } else if (type == DynamicFragment.clickType_share) {
            // Sharing only shows a toast.
            PluginRely.showToast("分享");
        }
    }

    /**
     * Caches the fragment instance in Router under its URL, then opens that same URL with request
     * code 777 so the cached, preset instance is the one shown.
     */
    public void gotoRelease(ReaderClubInfo info) {
        ReleaseClubFragment fragment = new ReleaseClubFragment();
        fragment.setInfo(info);
        String url = Router.makePluginUrl("meta_group") + "/ReleaseClubFragment";
        Router.cacheStartFragment(url, fragment);//放入缓存器
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("newActivity", true);
        startUrl(url, bundle, 777);
        BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", "publishUpdates"));
    }

    /**
     * A null club is ignored, since the info fragment is built from it.
     */
    public void gotoEdit(ReaderClubInfo info) {
        if (info == null) return;
        ReadingClubInfoFragment fragment = new ReadingClubInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        fragment.setArguments(bundle);
        startFragment(fragment);
        BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag()).put("element", "blurb_Click"));
    }

    /**
     * Opens the H5 book-creation page for this party. Here request code 666 goes in the intent
     * extras, not in a start call.
     */
    public void gotoNewBookList(ReaderClubInfo info) {
        if (info == null) return;
        Intent intent = new Intent();
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/party/cBook?partyId="
                + info.getId() + "&type=add&wx=true");
        intent.putExtra("carryTitle", false);
        intent.putExtra("isShowTitle", false);
        intent.putExtra("newActivity", true);//是否新页面打开
        intent.putExtra("requestCode", 666);
        PluginRely.jump(8, intent);
    }
}
