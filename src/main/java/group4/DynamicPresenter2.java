/*
 * Drives a reading-club list screen. It loads the user's own club info, then posts paged search
 * requests and rebuilds the adapter's items from them, and it handles item clicks for opening,
 * joining and creating clubs. onStart calls onRefresh while needRefresh is set; onRefresh GETs the
 * user's clubs, and that fetcher's callbacks then call loadPage(1), so the first list page is
 * built after the user info has been tried. The list callbacks share items, page, userClubInfo and
 * switchPosition, and the grade switch rewrites params and reloads page 1. Joining passes through
 * optional password and reason dialogs before joinClub posts; creating passes through a
 * qualification check, an agreement page and possibly identity verification, and resumes in
 * onActivityResult.
 */
package group4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.RequestCode;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.model.UserReaderClubModelInfo;
import com.selmero.reader.group.readingClub.ReadingClubBillboardFragment;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.group.ui.SegmentSwitch;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.dialog.CenterEditDialog;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;
import com.selmero.reader.util.ViewUtil;

import group15.CurvedBackgroundDrawable;
import group8.ReadingClubTabPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态页（读书会）的 Presenter
 */
public class DynamicPresenter2 extends ListPresenter<Object, DynamicFragment> {
    /**
     * Both paths are appended to UrlManager.getBasePath(): myJoinPath is fetched with GET in
     * onRefresh, and searchPath with POST in loadPage.
     */
    private final String myJoinPath = "/api/front/reading/myJoinParty";
    private final String searchPath = "/api/front/reading/search";
    private Fetcher<NetInfo<UserReaderClubModelInfo>> userInfoFetcher;
    /**
     * The builder is kept as a field because loadPage sets the JSON body on it before each fetch
     * through listFetcher, which is built from it once in the constructor.
     */
    private Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>> listBuilder;
    private Fetcher<NetInfo<NetPagerInfo<ReaderClubItemBean>>> listFetcher;

    /**
     * Holds the page number the server last reported, or 1 after a first-page error, not the page
     * last requested; loadNextPage asks for page + 1.
     */
    private int page = 1;
    /**
     * Sent as the size of every request, and also the threshold for paging: a page with fewer than
     * 20 records marks the list as having no more data.
     */
    private final int pageSize = 20;
    /**
     * Stays null until a user-info response carries data; first-page rebuilds put it at index 0
     * only when it is non-null.
     */
    private UserReaderClubModelInfo userClubInfo;
    private PageParams<JSONObject> pageParams;
    /**
     * The same object is set as pageParams' model, so a put on it, such as a new grade, is in the
     * next serialized request body without setting the model again.
     */
    private final JSONObject params;

    /**
     * Builds the user-info fetcher, the paging parameters and the list fetcher; none of them fetch
     * here, because the first request comes from onStart through onRefresh.
     */
    public DynamicPresenter2(DynamicFragment view) {
        super(view);
        items = new ArrayList<>();
        userInfoFetcher = new Fetcher.Build<NetInfo<UserReaderClubModelInfo>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<UserReaderClubModelInfo>>() {
                    @Override
                    public void showView(NetInfo<UserReaderClubModelInfo> data, boolean isCache) {
                        // A null response or null data keeps the previous userClubInfo, so a
                        // failed refresh still shows the older club info above the list.
                        if (data != null && data.getData() != null) {
                            userClubInfo = data.getData();
                        }
                        // Whether this handler or showError runs, the list is reloaded from page
                        // 1, so the header is rebuilt from whatever userClubInfo now holds.
                        loadPage(1);
                    }

                    @Override
                    public void showError(int code, String message) {
                        loadPage(1);
                    }
                }).build(this::parseUserClubResponse);

        pageParams = new PageParams<>();
        pageParams.setCurrent(page);
        pageParams.setSize(pageSize);
        params = new JSONObject();
        // The model is set before the filter keys are put; this works only because the reference
        // is shared, and the puts land in the same object.
        pageParams.setModel(params);
        // 默认筛选条件
        params.put("grade", 1);
        // grade 1 matches switch position 0 under the mapping in gradeListener, and switchPosition
        // also starts at 0, so the default filter agrees with the first segment.
        params.put("sort", "all");
        listBuilder = new Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>>().setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
                    @Override
                    public void showViews(NetInfo<NetPagerInfo<ReaderClubItemBean>> data, boolean isCache) {
                        NetPagerInfo<ReaderClubItemBean> pagerData = data.getData();
                        // With no page data, a later page leaves the list as it is and stops
                        // paging. Page 1 instead gets a page with current 1 and a single record of
                        // id -1, so the code below still builds the header and the filter title.
                        if (data.getData() == null) {
                            getView().setNoMoreData(true);
                            if (pageParams.getCurrent() != 1) {
                                getView().showContent();
                                return;
                            }
                            NetPagerInfo<ReaderClubItemBean> tempData = new NetPagerInfo<>();
                            tempData.setCurrent(1);
                            List<ReaderClubItemBean> tempRecords = new ArrayList<>();
                            ReaderClubItemBean tempClub = new ReaderClubItemBean();
                            tempClub.setId(-1);
                            tempRecords.add(tempClub);
                            tempData.setRecords(tempRecords);
                            pagerData = tempData;
                        }

                        // Taking the page number from the response means the request's pageNo is
                        // not trusted. For example, a request for page 3 answered as page 1 clears
                        // and rebuilds the list.
                        page = pagerData.getCurrent();
                        // On the first page the list is rebuilt from scratch. When the user's club
                        // info is known, it sits at index 0 followed by the billboard marker
                        // string, and the onItemAction clickType_me_club_item case relies on index
                        // 0 being that info.
                        if (page == 1) {
                            items.clear();
                            if (userClubInfo != null) {
                                items.add(userClubInfo);
                                items.add("榜单");
                            }
                        }
                        List<ReaderClubItemBean> records = pagerData.getRecords();
                        // An empty or null first page gets one record with id -1, so the adapter
                        // still has an item to carry the title and the segment switch. Empty later
                        // pages add nothing.
                        if ((records == null || records.isEmpty()) && page == 1) {
                            if (records == null) {
                                records = new ArrayList<>();
                            }
                            // 空列表占位项
                            ReaderClubItemBean placeholder = new ReaderClubItemBean();
                            placeholder.setId(-1);
                            records.add(placeholder);
                        }
                        // For example, 20 records leave paging open and 7 records close it. The
                        // single id -1 record on an empty first page also counts as fewer than 20.
                        if (records == null || records.size() < pageSize) {
                            getView().setNoMoreData(true);
                        }
                        if (records != null && records.size() > 0) {
                            // 第一页的首项显示筛选标题
                            if (pagerData.getCurrent() == 1) {
                                // Only page 1 records get the title flag and the current
                                // switchPosition, so the filter header is drawn with the first
                                // club and reflects the segment chosen.
                                records.get(0).setShowTitle(true);
                                records.get(0).setSwitchPosition(switchPosition);
                            }
                            // On later pages the records are appended after the existing items,
                            // keeping the header at the top.
                            items.addAll(records);
                        }
                        getView().showContent();
                    }

                    @Override
                    public void showError(int code, String message) {
                        // An error on a later page only shows a toast and leaves items as they
                        // are. page is not advanced, so the next loadNextPage asks for the same
                        // page again.
                        if (pageParams.getCurrent() != 1) {
                            PluginRely.showToast(message);
                            return;
                        }
                        // On a first-page error the list is rebuilt with the header and one record
                        // that carries the title and switch position, so the filter stays on
                        // screen. Its id is -2, unlike the -1 used for an empty result.
                        page = 1;
                        List<Object> records = new ArrayList<>();
                        ReaderClubItemBean placeholder = new ReaderClubItemBean();
                        // 有tab
                        placeholder.setShowTitle(true);
                        placeholder.setSwitchPosition(switchPosition);
                        placeholder.setId(-2);
                        records.add(placeholder);
                        items.clear();
                        if (userClubInfo != null) {
                            items.add(userClubInfo);
                            items.add("榜单");
                        }
                        items.addAll(records);
                        getView().showContent();
                    }
                });
        // Built once here and reused by every loadPage, with only the JSON body changing between
        // calls.
        listFetcher = listBuilder.build(this::parseClubPageResponse);
    }

    /**
     * 上方切换条件
     */
    private final SegmentSwitch.OnSwitchListener gradeListener = new SegmentSwitch.OnSwitchListener() {
        @Override
        public void onSwitch(int position) {
            // Position 0 maps to grade 1 and any other position to grade 2; for example, position
            // 1 sends grade 2. switchPosition is stored before the reload so the new first-page
            // records carry it.
            params.put("grade", position == 0 ? 1 : 2);
            DynamicPresenter2.this.switchPosition = position;
            DynamicPresenter2.this.loadPage(1);
        }
    };

    @Override
    public SegmentSwitch.OnSwitchListener getDivider() {
        // Returns the same listener instance on every call, so all switches share the one params
        // object and reload path.
        return gradeListener;
    }

    // 点击事件
    @Override
    public void onItemAction(int eventId, int position) {
        switch (eventId) {
            case DynamicFragment.clickType_me_club_item:
                // This case assumes the item at index 0 is the user's club info, and that position
                // indexes into its joined-club list rather than into the adapter.
                UserReaderClubModelInfo user = (UserReaderClubModelInfo) getItem(0);
                UserReaderClubModelInfo.MyReaderClubs item = user.getMyParty().get(position);
                // The joined club's id, name and avatar open its details page, which returns with
                // REQUEST_CODE_JOINED and so refreshes this screen.
                openClubDetails(item.getId(), item.getName(), item.getAvatar());
                JsonObject json = new JsonObject().put("page", getView().getPageTag())
                        .put("element", "my_join")
                        .put("data", item.getId());
                BuryingPointAPI.trackClick(json);
                break;
            case DynamicFragment.clickType_other_club_add:
                // When runFunction returns false, the action stops before any dialog or request.
                // Each club action checks its own permission key.
                if (!AccountPermissionManager.getInstance().runFunction("meta_group/addBookClub")) {
                    return;
                }
                onJoinClick(position);
                break;
            case DynamicFragment.clickType_other_club_in:
                if (!AccountPermissionManager.getInstance().runFunction("meta_group/inBookClub")) {
                    return;
                }
                // Here position is an adapter index. Items that are not clubs, such as the user
                // info or the billboard string, are ignored.
                Object o = getItem(position);
                if (!(o instanceof ReaderClubItemBean)) {
                    return;
                }
                ReaderClubItemBean item2 = (ReaderClubItemBean) o;
                openClubDetails(item2.getId(), item2.getName(), item2.getAvatar());
                json = new JsonObject().put("page", getView().getPageTag())
                        .put("element", "find_readingClub_join")
                        .put("data", item2.getId());
                BuryingPointAPI.trackClick(json);
                break;
            case DynamicFragment.clickType_me_club_more:
                // Opens a CommonVpFragment driven by a ChannelPresenter, with title position 1 and
                // a fixed title text passed as arguments.
                CommonVpFragment frag = new CommonVpFragment();
                ChannelPresenter presenter = new ChannelPresenter(frag);
                frag.setPresenter(presenter);
                Bundle b = new Bundle();
                b.putInt("isShowTitlePosition", 1);
                b.putString("showTitleText", "我的读书会");
                frag.setArguments(b);
                startFragment(Router.makePageUrl("CommonVpFragment"), frag);
                JsonObject json1 = new JsonObject().put("page", getView().getPageTag())
                        .put("element", "my_join_more");
                BuryingPointAPI.trackClick(json1);
                break;
            // Event id 22 opens the CommonVpFragment page with the fragment from
            // ReadingClubTabPresenter.newInstance().
            case 22:
                startFragment(Router.makePageUrl("CommonVpFragment"), ReadingClubTabPresenter.newInstance());
                break;
            case DynamicFragment.clickType_me_club_create:
                // 点击创建读书会
                if (!AccountPermissionManager.getInstance().runFunction("meta_group/createBookClub")) {
                    return;
                }
                // The click is tracked as soon as the check starts, whatever the check's result.
                checkCreateQualification();
                JsonObject json2 = new JsonObject().put("page", getView().getPageTag()).put("element", "readingClubCreate");
                BuryingPointAPI.trackClick(json2);
                break;
            // Event ids 23 and 24 both open billboard index 0, and 25 and 26 open indexes 1 and 2.
            case 23:
            case 24:
                // 榜单
                openBillboard(0);
                break;
            case 25:
                openBillboard(1);
                break;
            case 26:
                openBillboard(2);
                break;
            default:
        }
    }

    /**
     * The segment last chosen. It starts at 0, and gradeListener and the first-page handlers copy
     * it onto the title record.
     */
    private int switchPosition;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        String url = UrlManager.getBasePath() + myJoinPath;
        // Does not load the list directly: the list reload comes from this fetcher's callbacks,
        // after the user info arrives or fails.
        userInfoFetcher.fetch_Get(url);
    }

    @Override
    public void loadPage(int pageNo) {
        // Only page 1 clears the no-more-data flag and shows the loading state; later pages load
        // behind the existing list.
        if (pageNo == 1) {
            getView().setNoMoreData(false);
            getView().showLoading();
        }
        // pageParams增加一些param
        pageParams.setCurrent(pageNo);
        pageParams.setSize(pageSize);
        String pageString = JSONObject.toJSONString(pageParams);
        listBuilder.setJsonParams(pageString);
        listFetcher.fetch_Post(UrlManager.getBasePath() + searchPath);
    }

    @Override
    public void loadNextPage() {
        loadPage(page + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_JOINED comes back from the creation page and from club details alike. Any
        // return refreshes, whatever the result code.
        if (requestCode == REQUEST_CODE_JOINED) {
            onRefresh();
        }
        // 创建读书会的协议页面回来
        if (requestCode == REQUEST_CODE_CREATE_CLUB_AGREEMENT && resultCode != Activity.RESULT_CANCELED && data != null) {
            openCreateClub();
        }
        // 认证页面回来，接着创建页面
        if (requestCode == REQUEST_CODE_CREATE_CLUB_IDENTITY && resultCode != Activity.RESULT_CANCELED) {
            openCreateClub();
        }
    }

    @Override
    public void setNeedReload(boolean needRefresh) {
        // Only sets the flag. The refresh itself happens on the next onStart.
        this.needRefresh = needRefresh;
    }

    private boolean needRefresh = true;

    @Override
    public void onStart() {
        super.onStart();
        // 需要时刷新一次
        if (needRefresh) {
            onRefresh();
            needRefresh = false;
        }
    }

    /**
     * onActivityResult matches on these codes to decide whether to refresh or to continue club
     * creation, so the three values must differ from one another.
     */
    private static final int REQUEST_CODE_JOINED = 555;
    private static final int REQUEST_CODE_CREATE_CLUB_AGREEMENT = 777;
    private static final int REQUEST_CODE_CREATE_CLUB_IDENTITY = 666;

    /** 进入协议页 */
    private void openAgreementPage() {
        Intent intent = new Intent();
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/ricktext/index?scene=20&wx=true");
        intent.putExtra("title", "协议");
        intent.putExtra("newActivity", true);
        // The same constant that onActivityResult checks before continuing to the creation page.
        intent.putExtra("requestCode", REQUEST_CODE_CREATE_CLUB_AGREEMENT);
        PluginRely.jump(8, intent);
    }

    /** 进入创建页 */
    private void openCreateClub() {
        String url = Router.makePluginUrl("meta_group") + "/CreateReadingClubFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);
        // Started with REQUEST_CODE_JOINED, so returning from creation refreshes the user info and
        // the list.
        startUrl(url, bundle, REQUEST_CODE_JOINED);
    }

    /** 进入实名认证页面 */
    private void openIdentityPage() {
        String url = Router.makePluginUrl("meta_group") + "/IdentityFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);
        // Its result comes back as REQUEST_CODE_CREATE_CLUB_IDENTITY, and a result other than
        // cancelled goes straight on to the creation page.
        startUrl(url, bundle, REQUEST_CODE_CREATE_CLUB_IDENTITY);
    }

    /** 进入读书会详情 */
    private void openClubDetails(long id, String clubName, String coverUrl) {
        String url = Router.makePluginUrl("meta_group") + "/ReadingClubDetailsFragment";
        Bundle bundle = new Bundle();
        ReadingClubDetailsFragment.putArguments(bundle, id, clubName, coverUrl);
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);
        // Returning from the details page also refreshes, so a club joined or left there shows up
        // here.
        startUrl(url, bundle, REQUEST_CODE_JOINED);
    }

    /** 检查是否能创建 */
    private void checkCreateQualification() {
        // The progress dialog is hidden on every path below, including a null response, which is
        // routed through showError.
        getView().showProgressDialog("检查中...");
        // Unlike the other requests, this one sets no cache type and no default headers, and it is
        // sent with fetch.
        new Fetcher.Build<NetInfo<Boolean>>().setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
            @Override
            public void showViews(NetInfo<Boolean> data, boolean isCache) {
                if (data == null) {
                    // A null response is passed to showError with code -1, which hides the dialog
                    // and shows the message as a toast.
                    showError(-1, "服务异常");
                    return;
                }
                getView().hideProgressDialog();
                // Code 0 leads to the agreement page, then creation. The unverified-user code
                // opens the real-name dialog, and any other code shows the server's message.
                if (data.getCode() == 0) {
                    openAgreementPage();
                } else if (data.getCode() == RequestCode.USER_NO_VERIFICATION.code) {
                    showRealNameDialog();
                } else {
                    PluginRely.showToast(data.getMsg());
                }
            }

            @Override
            public void showError(int code, String message) {
                getView().hideProgressDialog();
                PluginRely.showToast(message);
            }
        }).build(this::parseBoolResponse).fetch(UrlManager.getBasePath() + "/api/front/reading/check");
    }

    /** 点击加入 */
    private void onJoinClick(int position) {
        Object o = getItem(position);
        if (!(o instanceof ReaderClubItemBean)) {
            return;
        }
        ReaderClubItemBean info = (ReaderClubItemBean) o;
        // A password is asked for first; a club with both asks for the reason after it.
        if (info.isHavePassword()) {
            showPasswordDialog(info);
        } else {
            if (info.isExcuse()) {
                // 展示输入理由弹出，提交
                showExcuseDialog(info, null);
            } else {
                // 加入
                joinClub(info, null, null);
            }
        }
    }

    /** 实名认证弹出框 */
    private void showRealNameDialog() {
        // Every click dismisses the dialog; only position 1 goes on to the identity page.
        CenterCommentDialog dialog = new CenterCommentDialog(getView().getContext());
        dialog.showType(2).titleIcon(this::styleTitleIcon).setTitle("实名认证").setContent("根据元阅读管理规则，创建读书会需要先进行身份实名认证").setType2Submit("去认证").setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int pos, View view) {
                dialog.dismiss();
                if (pos == 1) {
                    openIdentityPage();
                }
            }
        }).show();
    }

    /** 实名认证弹出框的icon处理 */
    private void styleTitleIcon(ImageView icon) {
        // The height is written into the existing layout params, which must not be null. The
        // background uses the highlight color and an alpha-adjusted copy of it.
        icon.getLayoutParams().height = getView().getResources().getDimensionPixelSize(R.dimen.dp_100);
        int padding = getView().getResources().getDimensionPixelSize(R.dimen.dp_20);
        icon.setPadding(0, padding, 0, padding);
        icon.setBackground(new CurvedBackgroundDrawable(
                10, PluginRely.getHighlightColor(), ViewUtil.alphaColor(PluginRely.getHighlightColor(), 0x80)));
        icon.setImageDrawable(ContextCompat.getDrawable(getView().getContext(), R.drawable.icon_dialog_top));
    }

    /** 输入理由，样式 */
    private static void setReasonInputStyle(EditText edit) {
        edit.setHint("请输入加入理由");
        // Reasons take free text, while the password input below is set to the number class, so
        // only digits can be entered.
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /** 输入理由，点击 */
    private void onExcuseDialogClick(ReaderClubItemBean item, String password, BaseDialog dialog, int pos, View view) {
        dialog.dismiss();
        if (pos == 1) {
            // The entered reason is read from the view's tag. password is the one entered earlier
            // in the password dialog, or null when the club has none.
            joinClub(item, (String) view.getTag(), password);
        }
    }

    /** 输入理由弹出框 */
    private void showExcuseDialog(ReaderClubItemBean item, String password) {
        // The lambda captures item and password, so the reason dialog carries the earlier password
        // through to the final joinClub call.
        new CenterEditDialog(getView().getContext())
                .edit(DynamicPresenter2::setReasonInputStyle).setTitle("验证").setLeft("取消").setRight("确定")
                .setOnDialogClickListener((dialog, pos, view) -> onExcuseDialogClick(item, password, dialog, pos, view))
                .show();
    }

    /** 输入口令，样式 */
    private static void setPasswordInputStyle(EditText edit) {
        edit.setHint("请输入口令");
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /** 输入口令，点击 */
    private void onPasswordDialogClick(ReaderClubItemBean item, BaseDialog dialog, int pos, View view) {
        dialog.dismiss();
        if (pos == 1) {
            // The entered text comes from the view's tag and is sent as the password only on
            // position 1, after the reason when the club asks for one too.
            if (item.isExcuse()) {
                // A club with both a password and a reason shows the reason dialog next, and both
                // values are sent together in one join request.
                showExcuseDialog(item, (String) view.getTag());
            } else {
                joinClub(item, null, (String) view.getTag());
            }
        }
    }

    /** 输入口令弹出框 */
    private void showPasswordDialog(ReaderClubItemBean item) {
        new CenterEditDialog(getView().getContext())
                .edit(DynamicPresenter2::setPasswordInputStyle).setTitle("验证").setLeft("取消").setRight("确定")
                .setOnDialogClickListener((dialog, pos, view) -> onPasswordDialogClick(item, dialog, pos, view))
                .show();
    }

    /**
     * 加入请求
     *
     * @param item     目标读书会
     * @param excuse   理由
     * @param password 口令
     */
    private void joinClub(final ReaderClubItemBean item, String excuse, String password) {
        // Both callbacks hide this dialog before doing anything else.
        getView().showProgressDialog(null);
        // This local object shadows the params field, so the join body carries no filter keys.
        JSONObject params = new JSONObject();
        params.put("partyId", item.getId());
        // Empty or null values are left out of the body, while partyId is always sent. For
        // example, no password and the reason "hi" give {"partyId":id,"excuse":"hi"}.
        if (!TextUtils.isEmpty(excuse)) {
            params.put("excuse", excuse);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        new Fetcher.Build<NetInfo<Boolean>>().setCacheType(CacheMode.NET_ONLY).setDefHeadContent()
                .setJsonParams(params.toJSONString()).setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        getView().hideProgressDialog();
                        // On success the user info and list are refreshed, and the club's details
                        // page is opened, whose return refreshes once more.
                        onRefresh();
                        openClubDetails(item.getId(), item.getName(), item.getAvatar());
                        PluginRely.showToast("您已成功加入此读书会！");
                        JsonObject json = new JsonObject().put("page",getView().getPageTag())
                                .put("element","find_readingClub_add")
                                .put("data",item.getId());
                        BuryingPointAPI.trackClick(json);
                    }

                    @Override
                    public void showError(int code, String message) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(message);
                    }
                }).build(this::parseJoinResponse).fetch_Post(UrlManager.getBasePath() + "/api/front/reading/joinParty");
    }

    /**
     * Each parser turns the raw response into the generic type its fetcher expects; these are
     * passed to build as method references.
     */
    private NetInfo parseJoinResponse(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
        });
    }

    private NetInfo parseUserClubResponse(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<UserReaderClubModelInfo>>() {
        });
    }

    private NetInfo parseClubPageResponse(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
        });
    }

    private NetInfo parseBoolResponse(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
        });
    }

    // 打开排行榜
    private void openBillboard(int position) {
        // The index from onItemAction, 0, 1 or 2, is handed to the billboard fragment as its
        // "index" argument.
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        ReadingClubBillboardFragment fragment = new ReadingClubBillboardFragment();
        fragment.setArguments(bundle);
        startFragment(Router.makePluginUrl("meta_group") + "/ReadingClubBillboard", fragment);
    }
}
