/*
 * Renders one reading-club entry in a list and handles joining it. bindData stores the club in
 * info and decides which of the latest-post, author, book and intro views are visible, and the
 * click handlers read that same info. Tapping the card opens the club's details. The join button
 * may chain a password dialog, a reason dialog or both before it posts a join request. On success
 * the club is marked joined, its details page opens and a click is tracked under the tag given by
 * setPageTag; setData lets a generic item host bind the view from a JSON string.
 */
package com.selmero.reader.group.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.BookDetailsTwo;
import com.selmero.reader.model.bean.BookListInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.CenterEditDialog;
import com.selmero.reader.ui.widget.IPluginItemView;
import com.selmero.reader.ui.widget.MsgView;
import com.selmero.reader.ui.widget.XBookView;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;

public class ItemReadingClubView extends LinearLayout implements IPluginItemView {

    public TitleLayout mItemTitle;
    public RelativeLayout mContentRoot;
    public ImageView mIvCover;//封面
    public MsgView mMsgView;//消息
    public TextView mTvName;//名称
    public TextView mTvNumber;//成员
    public TextView mBtAdd;//加入按钮

    public ImageView mIvUserCover;//用户封面
    public TextView mTvUserName;//用户名称
    public TextView mTvUserTime;//用户时间

    public RelativeLayout mOtherRoot;
    public TextView mTvUserComment;//内容简介
    public XBookView mIvBookCover;//书籍封面
    public TextView mTvBookName;//书籍名称
    public TextView mTvBookAuthor;//书籍作者

    /**
     * The club last passed to bindData; clickItem and clickAdd return without acting while it is
     * null.
     */
    private ReaderClubItemBean info;
    /**
     * Passed on when the details page is started; it is 0 unless setRequestCode has been called.
     */
    private int requestCode;
    /**
     * Sent as the page field of tracked clicks; it is null until setPageTag is called.
     */
    private String pageTag;

    public ItemReadingClubView(Context context) {
        super(context);
        // Views built in code default to no content padding and no background, while the XML
        // constructors below enable both.
        init(context, false, false);
    }

    public ItemReadingClubView(Context context, boolean addPadding, boolean addBg) {
        super(context);
        init(context, addPadding, addBg);
    }

    public ItemReadingClubView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, true, true);
    }

    public ItemReadingClubView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, true, true);
    }

    private void init(Context context, boolean addPadding, boolean addBg) {
        // The three Log.e timings measure inflation, view lookup and styling separately, and the
        // clock restarts after each one.
        long startTime = System.currentTimeMillis();
        LayoutInflater.from(context).inflate(R.layout.dynamic_holder3_layout, this, true);
        Log.e("读书会测试时长", "init111:=" + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();

        mItemTitle = findViewById(R.id.item_title);
        mContentRoot = findViewById(R.id.content_root);
        mIvCover = findViewById(R.id.iv_cover);
        mMsgView = findViewById(R.id.msg_view);
        mTvName = findViewById(R.id.tv_name);
        mTvNumber = findViewById(R.id.tv_number);
        mBtAdd = findViewById(R.id.bt_add);

        mIvUserCover = findViewById(R.id.iv_user_cover);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvUserTime = findViewById(R.id.tv_user_time);
        mOtherRoot = findViewById(R.id.other_root);
        mTvUserComment = findViewById(R.id.tv_user_comment);
        mIvBookCover = findViewById(R.id.iv_book_cover);
        mTvBookName = findViewById(R.id.tv_book_name);
        mTvBookAuthor = findViewById(R.id.tv_book_author);

        Log.e("读书会测试时长", "init222:=" + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();

        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.dp_22);
        mBtAdd.setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, cornerRadius));
        // The whole card opens the details page and the join button joins; setOnItemClickListener
        // replaces both of these listeners.
        setOnClickListener(v -> clickItem());
        mBtAdd.setOnClickListener(v -> clickAdd());

        // Padding is only removed here, never added, so with addPadding true the layout's own
        // padding stays.
        if (!addPadding) {
            mContentRoot.setPadding(0, 0, 0, 0);
        }
        if (addBg) {
            mContentRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item));
        }

        Log.e("读书会测试时长", "init333:=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * The permission check runs before the null check, so it runs even when no club is bound; if
     * both pass, the club's details open and the click is tracked.
     */
    public void clickItem() {
        //无权限跳转
        if (!AccountPermissionManager.getInstance().identityRunFunction("meta_group/inBookClub")) {
            return;
        }
        if (info == null) {
            return;
        }

        gotoReadingClubDetails(info.getId(), info.getName(), info.getAvatar());
        BuryingPointAPI.trackClick(new JsonObject()
                .put("page", pageTag)
                .put("element", "find_readingClub_join")
                .put("data", info.getId()));
    }

    public void clickAdd() {
        // Picks the first step: a club with a password always starts with the password prompt, a
        // club that only asks for a reason starts with the reason prompt, and any other club posts
        // the request at once.
        if (AccountPermissionManager.getInstance().identityRunFunction("meta_group/addBookClub")) {
            if (info == null) {
                return;
            }
            if (info.isHavePassword()) {
                showInputPassDialog(info);
            } else if (info.isExcuse()) {
                showInputExcuseDialog(info, null);
            } else {
                requestAddClub(info, null, null);
            }
        }
    }

    private void showInputPassDialog(ReaderClubItemBean info) {
        new CenterEditDialog(getContext()).edit(editText -> {
            editText.setHint("请输入口令");
            // Opens a numeric keyboard for the password entry.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }).setTitle("验证").setLeft("取消").setRight("确定").setOnDialogClickListener((dialog1, position, v) -> {
            // The dialog is dismissed whichever button was tapped; only position 1 continues.
            dialog1.dismiss();
            if (position == 1) {
                // The dialog puts the entered text in the right button's tag. It is sent as the
                // password, after the reason when the club asks for one too.
                String tag = (String) v.getTag();
                // For a club that needs both, entering 1234 here opens the reason dialog carrying
                // 1234, and its confirm then posts the reason together with 1234.
                if (info.isExcuse()) {
                    showInputExcuseDialog(info, tag);
                } else {
                    requestAddClub(info, null, tag);
                }
            }
        }).show();
    }

    private void showInputExcuseDialog(ReaderClubItemBean info, String password) {
        new CenterEditDialog(getContext()).edit(editText -> {
            editText.setHint("请输入加入理由");
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }).setTitle("验证").setLeft("取消").setRight("确定").setOnDialogClickListener((dialog1, position, v) -> {
            dialog1.dismiss();
            if (position == 1) {
                // Same tag handover, but the text is sent as the join reason, with the password
                // entered before it, if any.
                String excuse = (String) v.getTag();
                // Empty text from either dialog is left out of the request by requestAddClub
                // rather than sent.
                requestAddClub(info, excuse, password);
            }
        }).show();
    }

    private void requestAddClub(ReaderClubItemBean club, String excuse, String password) {
        // The progress dialog shown here is hidden in both fetch callbacks, and it appears only
        // when the context is a BaseActivity.
        showProgressDialog(null);

        JSONObject parObj = new JSONObject();
        parObj.put("partyId", club.getId());
        // TextUtils.isEmpty treats null and "" alike, so a club with no reason or password posts
        // only partyId, e.g. {"partyId":12}.
        if (!TextUtils.isEmpty(excuse)) {
            parObj.put("excuse", excuse);
        }
        if (!TextUtils.isEmpty(password)) {
            parObj.put("password", password);
        }

        // NET_ONLY skips any cached result, so each attempt goes to the server; the build lambda
        // parses the response body into a NetInfo of Boolean.
        Fetcher joinFetcher = new Fetcher.Build()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(parObj.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {

                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        // On success the club is marked joined and the button text is updated
                        // before its details page opens; then a toast is shown and the join is
                        // tracked under pageTag.
                        hideProgressDialog();
                        refresh(club);
                        gotoReadingClubDetails(club.getId(), club.getName(), club.getAvatar());
                        PluginRely.showToast("您已成功加入此读书会！");
                        BuryingPointAPI.trackClick(new JsonObject()
                                .put("page", pageTag)
                                .put("element", "find_readingClub_add")
                                .put("data", club.getId()));
                    }

                    @Override
                    public void showError(int code, String msg) {
                        hideProgressDialog();
                        // On failure the club stays unmarked and the server's message is shown as
                        // a toast.
                        PluginRely.showToast(msg);
                    }
                })
                .build(json -> JSONObject.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
                }));
        // The join endpoint is built from UrlManager's base path each time a request is sent.
        joinFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/joinParty");
    }

    private void gotoReadingClubDetails(long id, String name, String avatar) {
        // Builds the plugin route to the details fragment; ReadingClubDetailsFragment.bundle
        // writes the club id, name and avatar into the same bundle.
        String pUrl = Router.makePluginUrl("meta_group") + "/ReadingClubDetailsFragment";
        Bundle bundle = new Bundle();
        ReadingClubDetailsFragment.bundle(bundle, id, name, avatar);
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowOutAni", true);
        bundle.putBoolean("isShowInAni", true);
        // The cast requires this view's context to be an Activity; any other context throws
        // ClassCastException here.
        Router.startActivityOrFragmentForResult((Activity) getContext(), pUrl, bundle, requestCode);
    }

    private void refresh(ReaderClubItemBean club) {
        // This marks the joined club, which the view may no longer show, so a recycled item keeps
        // the state after rebinding; the button follows the item shown.
        club.setJoin(true);
        mBtAdd.setText(info.isJoin() ? "已加入" : "加入");
    }

    private void hideProgressDialog() {
        // Does nothing when the context is not a BaseActivity, like showProgressDialog below.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).hideProgressDialog();
        }
    }

    private void showProgressDialog(String message) {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showProgressDialog(message);
        }
    }

    @Override
    public void setOnItemClickListener(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
        mBtAdd.setOnClickListener(onClickListener);
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void bindData(ReaderClubItemBean item, boolean isMe) {
        // Stored first so that the code below and later click handlers all use this item; item
        // must not be null.
        this.info = item;
        mItemTitle.bindHeaderLayout("发现读书会", null, null);
        // The header text is fixed; only its visibility changes from item to item.
        mItemTitle.setVisibility(info.isShowTitle() ? View.VISIBLE : View.GONE);
        GlideLoader.setCoverCircleRadius(mIvCover, info.getAvatar(), 0, 20);
        mTvName.setText(info.getName());
        // The member count is shown as the number followed by 人加入, e.g. 35人加入.
        mTvNumber.setText(info.getUserNumber() + "人加入");
        mMsgView.setMun(info.getUnread());
        // The join button hidden in this branch is made visible again explicitly in the other
        // branch, so a view last bound with isMe true still shows it.
        if (isMe) {
            View[] views = {
                    mIvUserCover,
                    mTvUserName,
                    mTvUserTime,
                    mTvBookName,
                    mTvBookAuthor,
                    mIvBookCover,
                    mOtherRoot,
                    mBtAdd,
            };
            Util.hideViews(views);
        } else {
            mBtAdd.setVisibility(View.VISIBLE);
            mBtAdd.setText(info.isJoin() ? "已加入" : "加入");
            BookListInfo lastTrends = info.getLastTrends();
            // Without a latest post, the other area shows only the intro, or is hidden when there
            // is no intro; the comment text view is never in the hidden lists, so it stays visible
            // to hold the intro.
            if (lastTrends == null) {
                if (TextUtils.isEmpty(info.getIntro())) {
                    View[] views = {
                            mOtherRoot,
                    };
                    Util.hideViews(views);
                } else {
                    View[] views = {
                            mOtherRoot,
                    };
                    Util.showViews(views);

                    View[] views2 = {
                            mIvUserCover,
                            mTvUserName,
                            mTvUserTime,
                            mTvBookName,
                            mTvBookAuthor,
                            mIvBookCover,
                    };
                    Util.hideViews(views2);
                    mTvUserComment.setText(info.getIntro());
                }

            } else {
                View[] views = {
                        mOtherRoot,
                };
                Util.showViews(views);
                // With a latest post, its content fills the comment view, and the author row and
                // the book row each show only when that part of the post is present.
                AuthorUser author = lastTrends.getAuthor();
                if (author != null) {
                    View[] views1 = {
                            mIvUserCover,
                            mTvUserName,
                            mTvUserTime,
                    };
                    Util.showViews(views1);

                    GlideLoader.setCoverCircle(mIvUserCover, author.getAvatar());
                    mTvUserName.setText(author.getNickName());
                    mTvUserTime.setText(lastTrends.getClientTime());
                } else {
                    View[] views1 = {
                            mIvUserCover,
                            mTvUserName,
                            mTvUserTime,
                    };
                    Util.hideViews(views1);
                }

                mTvUserComment.setText(lastTrends.getContent());
                BookDetailsTwo book = lastTrends.getBook();
                if (book != null) {
                    View[] views1 = {
                            mTvBookName,
                            mTvBookAuthor,
                            mIvBookCover,
                    };
                    Util.showViews(views1);

                    GlideLoader.setCover(mIvBookCover, book.getBookCoverUrl());
                    mTvBookName.setText(book.getBookName());
                    mTvBookAuthor.setText(book.getBookAuthors());
                } else {
                    View[] views1 = {
                            mTvBookName,
                            mTvBookAuthor,
                            mIvBookCover,
                    };
                    Util.hideViews(views1);
                }
            }
        }
    }

    @Override
    public View getItemView() {
        return this;
    }

    @Override
    public void setData(Object... data) {
        // Only a JSON string in data[0] binds anything; an empty array, any other type or a null
        // parse result leaves the view unchanged, and binding here always uses isMe false.
        ReaderClubItemBean item = null;
        if (data.length > 0) {
            if (data[0] instanceof String) {
                item = JSONObject.parseObject(((String) data[0]), ReaderClubItemBean.class);
            }
        }
        if (item != null) {
            bindData(item, false);
        }
    }
}
