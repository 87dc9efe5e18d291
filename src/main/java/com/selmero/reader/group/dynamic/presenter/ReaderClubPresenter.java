/*
 * Drives a reading-club feed screen: it loads the user's own clubs, pages through a list of
 * discoverable clubs, and handles taps that open, join or create a club. refresh only fetches the
 * user's clubs, and that fetch's listener starts discover page 1 on both success and failure. So
 * when the user's clubs block exists, it sits at index 0 of infos, ahead of the discovered items.
 * Later pages are appended through requestMore, with current_pager as the shared cursor. Joining
 * may chain a password dialog and then a reason dialog before the join POST. Creating runs a check
 * request, then an agreement page or an identity page, whose results come back through result and
 * lead to gotoCreate.
 */
package com.selmero.reader.group.dynamic.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.group.ui.BottomArcDrawable;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.dialog.CenterEditDialog;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;
import com.selmero.reader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 读书会presenter
 */
public class ReaderClubPresenter extends BaseDynamicPresenter<Object, DynamicFragment> {
    /**
     * Only replaced when a reply carries data, so an empty or failed fetch keeps the previous
     * value, and it is still placed at the top of page 1.
     */
    private UserReaderClubModelInfo myPartyInfo;//我的读书会
    private final String myPartyUrl = "/api/front/reading/myJoinParty";
    private final String discoverPartyUrl = "/api/front/reading/discoverParty";
    /**
     * Holds the last page number the server reported, and requestMore asks for the page after it.
     * It starts at 1 before any reply arrives.
     */
    private int current_pager = 1;
    /**
     * Also serves as the end-of-list threshold: a page with fewer records than this stops paging.
     */
    private final int pager_size = 20;
    /**
     * A single request body reused for every discover POST. requestData rewrites current and size
     * before each send.
     */
    private PageParams<JSONObject> pageParams;
    private Fetcher<NetInfo<UserReaderClubModelInfo>> myPartyFetcher;//我的读书会
    private Fetcher<NetInfo<NetPagerInfo<ReaderClubItemBean>>> discoverPartyFetcher;//发现读书会
    /**
     * Kept as a field so requestData can set fresh JSON params on it before each fetch through
     * discoverPartyFetcher.
     */
    private Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>> discoverPartyBuild;//发现读书会
    /**
     * A one-shot flag: onStart refreshes only while it is true and then clears it, and setLoad can
     * set it again.
     */
    private boolean isLoad = true;

    public ReaderClubPresenter(DynamicFragment fragment) {
        super(fragment);
        // Holds mixed types: a UserReaderClubModelInfo at index 0 when present, followed by
        // ReaderClubItemBean records. This is why click handlers check instanceof before casting.
        infos = new ArrayList<>();
        //我的读书会
        myPartyFetcher = new Fetcher.Build<NetInfo<UserReaderClubModelInfo>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<UserReaderClubModelInfo>>() {
                    @Override
                    public void showView(NetInfo<UserReaderClubModelInfo> data, boolean isCache) {
                        if (data != null && data.getData() != null) {
                            myPartyInfo = data.getData();
                        }
                        // Discover page 1 is requested only after this reply, so myPartyInfo is
                        // already settled when page 1 rebuilds the list.
                        requestData(1);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // A failure still loads the discover list, which then shows whatever
                        // myPartyInfo held from an earlier refresh, or nothing.
                        requestData(1);
                    }
                }).build((text) -> JSONObject.parseObject(text, new TypeReference<NetInfo<UserReaderClubModelInfo>>() {
                }));
        //发现读书会
        pageParams = new PageParams<>();
        // These are initial values only; requestData overwrites both before every send.
        pageParams.setCurrent(current_pager);
        pageParams.setSize(pager_size);
        discoverPartyBuild = new Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<ReaderClubItemBean>> data, boolean isCache) {
                        // An empty reply or data field ends paging and redraws with the current
                        // list unchanged.
                        if (data == null || data.getData() == null) {
                            getView().loadEnd(true);
                            getView().showViews();
                        } else {
                            NetPagerInfo<ReaderClubItemBean> pager = data.getData();
                            // The page number is taken from the server's reply rather than the
                            // requested value, so requestMore always asks for the page after the
                            // last one actually received.
                            current_pager = pager.getCurrent();
                            //第一页的时候清楚之前的数据
                            if (current_pager == 1) {
                                // Page 1 clears the list and re-adds the user's clubs first, so a
                                // refresh rebuilds everything. Pages after 1 skip this block and
                                // only append.
                                infos.clear();
                                //第一页的时候有我的读书会
                                if (myPartyInfo != null) {
                                    infos.add(myPartyInfo);
                                }

                            }
                            List<ReaderClubItemBean> records = pager.getRecords();
                            // Example: with a page size of 20, a reply of 20 records leaves paging
                            // open, while 19 records or a null list marks the end. A full final
                            // page is only closed by the next requestMore, which returns fewer
                            // records or none.
                            if (records == null || records.size() < pager_size) {//数据全部加载完毕
                                getView().loadEnd(true);
                            }
                            if (records != null && records.size() > 0) {
                                //设置第一个展示title（只在第一页）
                                records.get(0).setShowTitle(current_pager == 1);
                                infos.addAll(records);
                            }
                            getView().showViews();
                        }
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // On error, infos and current_pager are left untouched, so a later
                        // requestMore asks again for the same next page.
                        getView().showError();
                    }
                });
        discoverPartyFetcher = discoverPartyBuild.build((text) -> JSONObject.parseObject(text, new TypeReference<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
        }));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        //进入刷新
        if (isLoad) {
            // The flag is cleared right after starting the asynchronous refresh. Later onStart
            // calls, such as when returning from another page, do not reload unless setLoad(true)
            // is called first.
            refresh();
            isLoad = false;
        }
    }

    @Override
    public void setLoad(boolean load) {
        // Lets outside code force a reload on the next onStart.
        isLoad = load;
    }

    @Override
    public void refresh() {
        // This only starts the chain; discover page 1 follows from this fetcher's listener.
        myPartyFetcher.fetch_Get(UrlManager.getBasePath() + myPartyUrl);
    }

    @Override
    public void requestMore() {
        // Example: if the server last reported page 3, this asks for page 4.
        requestData(current_pager + 1);
    }

    @Override
    public void requestData(int current) {
        // Only page 1 resets the end-of-list state and shows a full loading view; later pages load
        // below the existing list.
        if (current == 1) {
            getView().loadEnd(false);
            getView().showLoading();
        }
        pageParams.setCurrent(current);
        pageParams.setSize(pager_size);
        // Params are set on the builder right before the fetch, because discoverPartyFetcher was
        // built from this same builder.
        discoverPartyBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        discoverPartyFetcher.fetch_Post(UrlManager.getBasePath() + discoverPartyUrl);

    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Both the details page and the create page are started with 555, so returning from either
        // one reloads the list.
        if (requestCode == 555) {
            //进入详情页 创建了 返回需要刷新页面
            refresh();
        }
        //进入创建读书会
        if (requestCode == 777) {
            //用户同意协议
            if (resultCode != Activity.RESULT_CANCELED && data != null) {
                // The agreement page is launched with 777 in its intent extras. Both a
                // non-canceled result and non-null data are needed to go on to creation.
                gotoCreate();
            }
        }
        //进入身份认证
        if (requestCode == 666) {
            //用户实名认证成功
            if (resultCode != Activity.RESULT_CANCELED) {//不为0
                // The identity path checks only the result code; data may be null here.
                gotoCreate();
            }
        }
    }

    /**
     * 跳转读书会详情
     *
     * @param id 读书会id
     */
    private void gotoReadingClubDetails(long id, String name, String avatar) {
        // Opens the details page in a new activity with enter and exit animations. The request
        // code 555 makes result refresh the list on return.
        String url = Router.makePluginUrl("meta_group") + "/ReadingClubDetailsFragment";
        Bundle bundle = new Bundle();
        ReadingClubDetailsFragment.bundle(bundle, id, name, avatar);
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);
        startUrl(url, bundle, 555);
    }


    /**
     * 跳转创建读书会页面
     */
    private void gotoCreate() {
        String url = Router.makePluginUrl("meta_group") + "/CreateReadingClubFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);
        // Uses 555 as well, so coming back from creation refreshes the list.
        startUrl(url, bundle, 555);
    }


    /**
     * 处理页面跳转事件
     */
    @Override
    public void gotoOther(int type, int position) {
        switch (type) {
            case DynamicFragment.clickType_me_club_more:
                //点击更多
                CommonVpFragment fragment = new CommonVpFragment();
                // The "more" tap opens a separate list page backed by MeMoreClubPresenter;
                // position is not used for this type.
                fragment.setPresenter(new MeMoreClubPresenter(fragment));
                Bundle bundle = new Bundle();
                bundle.putInt("isShowTitlePosition", 1);
                bundle.putString("showTitleText", "我的读书会");
                fragment.setArguments(bundle);
                startFragment(Router.makePageUrl("CommonVpFragment"), fragment);
                BuryingPointAPI.trackClick(new JsonObject()
                        .put("page", getView().getPageTag())
                        .put("element", "my_join_more"));
                break;
            case DynamicFragment.clickType_me_club_item:
                //点击我的读书会
                UserReaderClubModelInfo modelInfo = (UserReaderClubModelInfo) getDataFromIndex(0);
                UserReaderClubModelInfo.MyReaderClubs club = modelInfo.getMyParty().get(position);
                gotoReadingClubDetails(club.getId(), club.getName(), club.getAvatar());
                BuryingPointAPI.trackClick(new JsonObject()
                        .put("page", getView().getPageTag())
                        .put("element", "my_join")
                        .put("data", club.getId()));
                break;
            case DynamicFragment.clickType_other_club_add:
                //点击添加     /meta_group/addBookClub
                if (AccountPermissionManager.getInstance().identityRunFunction("meta_group/addBookClub")) {
                    addClub(position);
                }
                break;
            case DynamicFragment.clickType_other_club_in:
                //点击列表中的读书会    /meta_group/inBookClub
                if (!AccountPermissionManager.getInstance().identityRunFunction("meta_group/inBookClub")) {
                    // Returns instead of breaking, so a failed permission check or a non-club item
                    // also skips the click tracking below.
                    return;
                }
                Object o = getDataFromIndex(position);
                // Filters out the user's clubs block at index 0 and anything else that is not a
                // discovered club.
                if (!(o instanceof ReaderClubItemBean)) {
                    return;
                }
                ReaderClubItemBean bean = (ReaderClubItemBean) o;
                gotoReadingClubDetails(bean.getId(), bean.getName(), bean.getAvatar());
                BuryingPointAPI.trackClick(new JsonObject()
                        .put("page", getView().getPageTag())
                        .put("element", "find_readingClub_join")
                        .put("data", bean.getId()));
                break;
            case DynamicFragment.clickType_me_club_create:
                //点击创建读书会 /meta_group/createBookClub
                if (!AccountPermissionManager.getInstance().identityRunFunction("meta_group/createBookClub")) {
                    return;
                }
                // The click is tracked as soon as the check starts, whatever its outcome.
                judgeIsCreate();
                BuryingPointAPI.trackClick(new JsonObject()
                        .put("page", getView().getPageTag())
                        .put("element", "readingClubCreate"));
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否可以用户创建读书会
     */
    private void judgeIsCreate() {
        //显示弹窗
        getView().showProgressDialog("检查中...");
        //去获取
        Fetcher<NetInfo<Boolean>> fetcher = new Fetcher.Build<NetInfo<Boolean>>()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showViews(NetInfo<Boolean> data, boolean isCache) {
                        // A null reply is routed through showError, so the progress dialog is
                        // still closed and a toast is shown.
                        if (data == null) {
                            showError(-1, "服务异常");
                            return;
                        }
                        //关闭弹窗
                        getView().hideProgressDialog();
                        //可以创建
                        if (data.getCode() == 0) {
                            // Code 0 means creation is allowed. The agreement page comes next, and
                            // its 777 result leads to gotoCreate.
                            gotoAgreement();
                        } else if (data.getCode() == RequestCode.USER_NO_VERIFICATION.code) {
                            //用户未实名认证
                            showIdentityDialog();
                        } else {
                            //用户不可以创建
                            PluginRely.showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void showError(int code, String msg) {
                        //关闭弹窗
                        getView().hideProgressDialog();
                        PluginRely.showToast(msg);
                    }
                }).build((text) -> JSONObject.parseObject(text, new TypeReference<NetInfo<Boolean>>() {
                }));
        fetcher.fetch(UrlManager.getBasePath() + "/api/front/reading/check");
    }

    /**
     * 跳转协议页面
     */
    private void gotoAgreement() {
        Intent intent = new Intent();
        // The agreement is an H5 page. The requestCode extra is what brings its result back as
        // 777.
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/ricktext/index?scene=20&wx=true");
        intent.putExtra("title", "协议");
        intent.putExtra("newActivity", true);
        intent.putExtra("requestCode", 777);
        PluginRely.jump(8, intent);
    }

    /**
     * 显示实名认证弹窗
     */
    private void showIdentityDialog() {
        new CenterCommentDialog(getView().getContext())
                .showType(2)
                .titleIcon(imageView -> {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // The header image is 100dp tall with 20dp of top and bottom padding. It sits
                    // over an arc background in the highlight color, faded to alpha 128 of 255.
                    params.height = getView().getResources().getDimensionPixelSize(R.dimen.dp_100);
                    int imageP = getView().getResources().getDimensionPixelSize(R.dimen.dp_20);
                    imageView.setPadding(0, imageP, 0, imageP);
                    imageView.setBackground(new BottomArcDrawable(10, PluginRely.getHighlightColor(), ViewUtil.alphaColor(PluginRely.getHighlightColor(), 128)));
                    imageView.setImageDrawable(ContextCompat.getDrawable(getView().getContext(), R.drawable.icon_dialog_top));
                }).setTitle("实名认证")
                .setContent("根据书海平台管理规则，创建读书会需要先进行身份实名认证")
                .setType2Submit("去认证")
                .setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, int id, View view) {
                        // Any button closes the dialog, and only id 1 continues to the identity
                        // page.
                        dialog.dismiss();
                        //去实名认证
                        if (id == 1) {
                            gotoIdentity();
                        }
                    }
                }).show();

    }

    /**
     * 跳转实名认证
     */
    private void gotoIdentity() {
        String url = Router.makePluginUrl("meta_group") + "/IdentityFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);
        // The 666 result returns through result, which opens the create page unless it was
        // canceled.
        startUrl(url, bundle, 666);
    }

    /**
     * 添加读书会--验证是否 需要输入密码 加入理由
     *
     * @param position 读书会对象 位置
     */
    private void addClub(int position) {
        // Here position indexes infos directly, so index 0 may be the user's clubs block, which
        // the check below rejects.
        Object o = getDataFromIndex(position);
        if (!(o instanceof ReaderClubItemBean)) {
            return;
        }
        ReaderClubItemBean bean = (ReaderClubItemBean) o;
        //需要输入密码
        if (bean.isHavePassword()) {
            //显示输入密码的弹窗
            showInputPassDialog(bean);
            // The password is asked for first. For a club needing both, the password dialog passes
            // the entered password on to the reason dialog, and both then go into requestAddClub.
            return;
        }
        //加入需要理由
        if (bean.isExcuse()) {
            //显示输入理由的弹窗
            showInputExcuseDialog(bean, null);
            return;
        }
        //正常添加
        requestAddClub(bean, null, null);
    }

    /**
     * 请求加入读书会--进行添加
     *
     * @param bean   读书会类
     * @param excuse 理由
     * @param password 密码
     */
    private void requestAddClub(ReaderClubItemBean bean, String excuse, String password) {
        //显示加载 dialog
        getView().showProgressDialog(null);
        // partyId is always sent; excuse and password are added only when non-empty.
        JSONObject object = new JSONObject();
        object.put("partyId", bean.getId());
        if (!TextUtils.isEmpty(excuse)) {
            object.put("excuse", excuse);
        }
        if (!TextUtils.isEmpty(password)) {
            object.put("password", password);
        }
        Fetcher<NetInfo<Boolean>> fetcher = new Fetcher.Build<NetInfo<Boolean>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    // On success, the list reloads starting from the user's clubs, and the details
                    // page opens with 555, so returning reloads it again. The toast and tracking
                    // follow.
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        //关闭加载dialog
                        getView().hideProgressDialog();
                        //刷新页面
                        refresh();
                        //成功 进入读书会
                        gotoReadingClubDetails(bean.getId(), bean.getName(), bean.getAvatar());
                        //显示成功的提示
                        PluginRely.showToast("您已成功加入此读书会！");
                        BuryingPointAPI.trackClick(new JsonObject()
                                .put("page", getView().getPageTag())
                                .put("element", "find_readingClub_add")
                                .put("data", bean.getId()));
                    }

                    @Override
                    public void showError(int code, String msg) {
                        //关闭加载dialog
                        getView().hideProgressDialog();
                        PluginRely.showToast(msg);
                    }
                }).build((text) -> JSONObject.parseObject(text, new TypeReference<NetInfo<Boolean>>() {
                }));
        fetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/joinParty");
    }

    /**
     * 显示输入密码的pass 弹窗
     *
     * @param bean 加入的读书会对象
     */
    private void showInputPassDialog(ReaderClubItemBean bean) {
        new CenterEditDialog(getView().getContext())
                .edit(editText -> {
                    editText.setHint("请输入口令");
                    // Restricts the password field to a numeric keyboard.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }).setTitle("验证")
                .setLeft("取消").setRight("确定")
                .setOnDialogClickListener((dialog, id, view) -> {
                    // The dialog is closed before the button is handled; any id other than 1 just
                    // cancels the join.
                    dialog.dismiss();
                    //确定
                    if (id == 1) {
                        // The entered text is read from the view's tag, which the dialog is
                        // expected to fill; an empty value means no password is sent. A club
                        // that also wants a reason asks for it next.
                        if (bean.isExcuse()) {
                            showInputExcuseDialog(bean, (String) view.getTag());
                        } else {
                            requestAddClub(bean, null, (String) view.getTag());
                        }
                    }
                }).show();

    }

    /**
     * 显示输入加入理由的弹窗
     *
     * @param bean 加入的读书会对象
     * @param password 已输入的密码
     */
    private void showInputExcuseDialog(ReaderClubItemBean bean, String password) {
        new CenterEditDialog(getView().getContext())
                .edit(editText -> {
                    editText.setHint("请输入加入理由");
                    // The reason field accepts free text, unlike the numeric password field.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }).setTitle("验证")
                .setLeft("取消").setRight("确定")
                .setOnDialogClickListener((dialog, id, view) -> {
                    dialog.dismiss();
                    //确定
                    if (id == 1) {
                        // An empty reason is dropped by requestAddClub, so the request goes out
                        // with only partyId and the password, if any.
                        requestAddClub(bean, (String) view.getTag(), password);
                    }
                }).show();
    }
}
