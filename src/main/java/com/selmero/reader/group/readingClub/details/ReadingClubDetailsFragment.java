/*
 * Shows the detail screen of one reading club: a collapsing header with cover, name, member count
 * and a join button, above a ViewPager with one refreshable list page per tab. Fragment arguments
 * (id, name, cover) fill the header at once. When the presenter later calls showViews with the
 * club info, the header is filled again and the tab pages are built. Each tab page is a
 * TabPagerViewHolder with its own presenter; it loads its data the first time it becomes the
 * primary page. Results coming back from other screens either refresh the current tab or close
 * this screen, and the header scroll offset cross-fades two title bars.
 */
package com.selmero.reader.group.readingClub.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.callback.GlideLoadListener;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.adapter.DynamicAdapter;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.CeilingBaseFragment;
import com.selmero.reader.ui.titlebar.Menu;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.ui.widget.SwipeRefreshLayout;
import com.selmero.reader.ui.widget.XBookView;
import com.selmero.reader.util.BitmapUtil;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base fragment supplies the title bars, head root, root view, tab layout and view pager
 * reached through the getter calls below.
 */
public class ReadingClubDetailsFragment extends CeilingBaseFragment<ReadingClubDetailsPresenter> {

    /**
     * Read from the arguments in onCreate; the id is also written onto every tab as its channel
     * id.
     */
    private long id;
    private String name;
    private String coverUrl;

    private ImageView mIvCover;
    private TextView mTvName;
    private TextView mTvClassify;
    private TextView mTvNumber;
    private TextView mBtAdd;
    private RelativeLayout mOtherRoot;
    private ImageView mIvUserCover;
    private TextView mTvUserName;
    private TextView mTvUserTime;
    private RelativeLayout mTvUserCommentRoot;
    private TextView mTvUserComment;
    private TextView mTvUserComment2;
    private TextView mIconUserCommentNext;
    private XBookView mIvBookCover;
    private TextView mTvBookName;
    private TextView mTvBookAuthor;
    private IconView mTvBack;
    private ImageView mIvCover2;
    private TextView mTvName2;
    private TextView mTvOther2;
    private TabPagerAdapter vpAdapter;
    private FrameLayout releaseBt;

    /**
     * Stays null until showViews runs, which is why every reader of it below checks for null
     * first.
     */
    private ReaderClubInfo clubInfo;
    /**
     * Shared with TabPagerAdapter, which reads the page count, the titles and each page's tab type
     * by position from this list.
     */
    private List<ChannelPage> mTabs;

    public ReadingClubDetailsFragment() {
        // The presenter is attached in the constructor, so mPresenter is already set when the
        // lifecycle callbacks and click handlers use it.
        setPresenter(new ReadingClubDetailsPresenter(this));
    }

    /**
     * Writes the same three keys that onCreate reads back, and returns the bundle it was given so
     * a caller can pass the result on directly.
     */
    public static Bundle bundle(Bundle bundle, long id, String name, String coverUrl) {
        bundle.putLong("id", id);
        bundle.putString("name", name);
        bundle.putString("cover", coverUrl);
        return bundle;
    }

    public ReaderClubInfo getClubInfo() {
        return clubInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the id stays 0 and the name and cover stay null, so the header shows
        // no name and no cover URL is loaded.
        if (null != arguments) {
            id = arguments.getLong("id");
            name = arguments.getString("name");
            coverUrl = arguments.getString("cover");
        }
    }

    @Override
    public boolean parentSend() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a show event on every resume, not only the first one; the id and name travel as
        // a JSON string nested under "ext".
        BuryingPointAPI.trackShow(new JsonObject()
                .put("page",getPageTag())
                .put("ext",new JsonObject().put("id",id).put("name",name).toString())
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fade factor = |offset| / (toolbar height − minHeight). With a 400 px toolbar, minHeight
        // 100 and offset −150 it is 0.5, so both bars are half visible; at offset −300 it reaches
        // 1 and only the second, collapsed bar shows.
        setOnOffsetChangedListener((verticalOffset, minHeight) -> {
            float v = Math.abs(verticalOffset);
            float gradientAlpha = v / (getToolbarLayout().getHeight() - minHeight);
            getTitleBar2().setAlpha(gradientAlpha);
            getTitleBar().setAlpha(1 - gradientAlpha);
        });
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setTitleCenter("读书会详情");
        // The report menu is added only on big screens.
        if (PluginRely.isBigScreen()){
            getTitleBar().addMenu(new Menu<IconView>() {
                @Override
                public IconView getMenuView() {
                    int padding = getResources().getDimensionPixelSize(R.dimen.dp_8);
                    IconView view = new IconView(getContext());
                    view.setText(getResources().getString(R.string.ic_bi));
                    view.setTextSize(22);
                    view.setGravity(Gravity.CENTER);
                    view.setTextColor(getResources().getColor(R.color.text_one_level_color));
                    view.setPadding(padding,0,padding+padding,0);
                    view.setLayoutParams(new TitleBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    view.setOnClickListener(v -> {
                        // Both the user and the tenant are required because the report path is
                        // built from the tenant id and the user's app id; if either is missing,
                        // the login toast is shown and nothing opens.
                        User currentUser = UserDataManager.getInstance().getCurrentUser();
                        if(currentUser==null){
                            PluginRely.showToast("请登录！");
                            return ;
                        }
                        Tenant tenant = UserDataManager.getInstance().getCurrentTenant();
                        if(tenant==null){
                            PluginRely.showToast("请登录！");
                            return ;
                        }
                        String biPath = UrlManager.getBiPath(tenant.getTenantId(), currentUser.getAppId());
                        PluginRely.jump("阅读报告", 8, biPath);
                    });
                    return view;
                }
            });
        }
        // The findViewById lookups below search the fragment's root view, so they find the ids
        // inflated here into the head root as well as those in the collapsed title.
        View.inflate(getContext(), R.layout.dynamic_holder3_layout, getHeadRoot());
        getTitleBar2().setBackgroundColor(PluginRely.getHighlightColor());
        // Inflated without a parent and then added to the second title bar with title-bar height
        // and bottom gravity, so it stays on the bar's bottom edge even when the bar is taller.
        View collapsedTitle = View.inflate(getContext(), R.layout.dynamic_holder4_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        params.gravity = Gravity.BOTTOM;
        getTitleBar2().addView(collapsedTitle,params);

        View titleRoot = view.findViewById(R.id.item_title);
        titleRoot.setVisibility(View.GONE);
        mIvCover = view.findViewById(R.id.iv_cover);
        mTvName = view.findViewById(R.id.tv_name);
        mTvClassify = view.findViewById(R.id.tv_classify);
        mTvNumber = view.findViewById(R.id.tv_number);
        mBtAdd = view.findViewById(R.id.bt_add);
        mOtherRoot = view.findViewById(R.id.other_root);
        mIvUserCover = view.findViewById(R.id.iv_user_cover);
        mTvUserName = view.findViewById(R.id.tv_user_name);
        mTvUserTime = view.findViewById(R.id.tv_user_time);
        mTvUserCommentRoot = view.findViewById(R.id.tv_user_comment_root);
        mTvUserComment = view.findViewById(R.id.tv_user_comment);
        mTvUserComment2 = view.findViewById(R.id.tv_user_comment2);
        mIconUserCommentNext = view.findViewById(R.id.icon_comment_next);
        mIvBookCover = view.findViewById(R.id.iv_book_cover);
        mTvBookName = view.findViewById(R.id.tv_book_name);
        mTvBookAuthor = view.findViewById(R.id.tv_book_author);
        mTvBack = view.findViewById(R.id.tv_back);
        mIvCover2 = view.findViewById(R.id.iv_cover2);
        mTvName2 = view.findViewById(R.id.tv_name2);
        mTvOther2 = view.findViewById(R.id.tv_other2);

        // If clubInfo is still null here, initHead sets only the covers, the background and the
        // name, then stops at its null check.
        initHead();

        View coverParent = ((View) mIvCover.getParent());
        coverParent.setBackground(null);
        getTabLayout().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_theme_color));
        getViewPager().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_theme_color));
        mOtherRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item));
        mTvNumber.setTextColor(ContextCompat.getColor(getContext(),R.color.text_three_level_color));

        // The presenter gets the button's current label, which updateAddClub sets from the club
        // state, so one tap handler serves every state.
        mBtAdd.setOnClickListener(v -> {
            mPresenter.addClub(clubInfo,mBtAdd.getText().toString());
        });
        mTvUserCommentRoot.setOnClickListener(v -> {
            // Taps are ignored while Util.inQuickClick(1000) reports a repeat tap.
            if(!Util.inQuickClick(1000)) mPresenter.gotoEdit(clubInfo);
        });
    }

    /**
     * Called from onViewCreated and again from showViews. The steps before the clubInfo check use
     * only the arguments; the steps after it need the loaded club.
     */
    private void initHead(){
        GlideLoader.setCoverCircleRadius(mIvCover, coverUrl, 0, 10);
        GlideLoader.setCoverCircleRadius(mIvCover2, coverUrl, 0, 10);
        //背景高斯模糊一下
        if (PluginRely.isPhone()) {
            // On phones the cover is downloaded, blurred with radius 10 and set as the header
            // background. If the download fails, a bundled drawable is blurred the same way, so
            // the header always gets a blurred image.
            GlideLoader.downloadImage(coverUrl, new GlideLoadListener<Bitmap>() {
                @Override
                public void onResponse(Bitmap t, String url, boolean isInCache) {
                    Bitmap blurBitmap = BitmapUtil.blurBitmap(getContext(), t, 10f);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), blurBitmap);
                    getHeadRoot().setBackground(drawable);
                }

                @Override
                public void onError(Exception e, String url) {
                    Bitmap t = BitmapFactory.decodeResource(getResources(), R.drawable.test_cover);
                    Bitmap blurBitmap = BitmapUtil.blurBitmap(getContext(), t, 10f);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), blurBitmap);
                    getHeadRoot().setBackground(drawable);
                }

                @Override
                public boolean thread() {
                    return false;
                }
            });
        }else {
            // Other screen types get a flat theme colour instead of the blurred cover.
            getHeadRoot().setBackgroundColor(ContextCompat.getColor(getContext(),R.color.app_theme_color));
        }
        mIconUserCommentNext.setVisibility(View.VISIBLE);
        mTvUserComment2.setVisibility(View.VISIBLE);
        //头部
        mTvName.setText(name);
        mTvName2.setText(name);
        if(clubInfo==null) return;
        mTvNumber.setText(clubInfo.getUserNumber() + " 人已加入");
        mTvOther2.setText(clubInfo.getUserNumber() + " 人已加入");
        // Master wins over member: a master who has also joined sees "管理". Going through
        // updateAddClub also keeps clubInfo's join flag in step with the label.
        updateAddClub(clubInfo.isMaster()?"管理":(clubInfo.isJoin()?"已加入":"加入"));
        // The button stays visible only if the club allows joining or the user is already master
        // or member; otherwise it is hidden.
        if(clubInfo.isAllowJoin()||clubInfo.isMaster()||clubInfo.isJoin()){

        }else {
            mBtAdd.setVisibility(View.GONE);
        }
        //简介
        if(!TextUtils.isEmpty(clubInfo.getIntro())){
            mTvUserComment.setText("读书会介绍：" + clubInfo.getIntro());
        }else {
            mTvUserComment.setText("读书会介绍：本读书会暂时没有编写相关介绍哦～");
        }
        //规则
        if(!TextUtils.isEmpty(clubInfo.getSpeechRules())){
            mTvUserComment2.setText("发言规则：" + clubInfo.getSpeechRules());
        }else {
            mTvUserComment2.setText("发言规则：暂未设定读书会规则");
        }
        //是否允许发布动态
        if(clubInfo.isAllowTrends()){
            FrameLayout rootView = getRootView();
            releaseBt = new FrameLayout(getContext());
            IconView iconView = new IconView(getContext());
            iconView.setText(getResources().getString(R.string.icon_import));
            iconView.setTextSize(18);
            iconView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_theme_select_color_bg_text_color));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            releaseBt.addView(iconView,lp);
            releaseBt.setBackground(ViewUtil.ovalDrawable(ViewUtil.alphaColor(PluginRely.getHighlightColor(),128)));
            int size = getResources().getDimensionPixelSize(R.dimen.dp_56);
            int margin = getResources().getDimensionPixelSize(R.dimen.dp_8);
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_88);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            layoutParams.rightMargin = margin;
            layoutParams.bottomMargin = bottomMargin;
            rootView.addView(releaseBt,layoutParams);
            releaseBt.setVisibility(View.GONE);
            releaseBt.setOnClickListener(v -> {
                mPresenter.gotoRelease(clubInfo);
            });
        }
    }

    /**
     * Builds the pager only when the club has a non-empty tab list; otherwise no adapter is set
     * and the pager stays empty.
     */
    private void initTp(){
        if(clubInfo==null) return;
        mTabs = clubInfo.getTabs();
        if(mTabs==null||mTabs.isEmpty()) return;
        // Each page is stamped with the club id before any holder is created, so every page passes
        // it on to its presenter through toData.
        for(ChannelPage page:mTabs){
            page.setChannelId(String.valueOf(id));
        }
        getTabLayout().setTabGravity(2);
        getTabLayout().setTabMode(0);
        vpAdapter = new TabPagerAdapter();
        getViewPager().setAdapter(vpAdapter);
    }

    public long getClubId(){
        return id;
    }

    /**
     * Entry point for the presenter once club info has loaded. The order matters: the field must
     * be set first because initHead reads it, and holders created through initTp copy
     * fragment.clubInfo when they are constructed.
     */
    public void showViews(ReaderClubInfo clubInfo){
        this.clubInfo = clubInfo;
        initHead();
        initTp();
    }

    public void showError(String error){
        PluginRely.showToast(error);
    }

    public void loadEnd(boolean isEnd){
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Both result paths end in the same handling, so it does not matter whether a result comes
        // back through the fragment or the activity.
        result(requestCode,resultCode,data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        result(requestCode,resultCode,data);
    }

    private void result(int requestCode, int resultCode, Intent data){
        // For these three request codes, only the current tab reloads. The instanceof check skips
        // this when initTp never set an adapter.
        if((requestCode==777||requestCode==666||requestCode==888)&&getViewPager().getAdapter() instanceof TabPagerAdapter){
            //刷新
            ((TabPagerAdapter) getViewPager().getAdapter()).getViewHolder(getViewPager().getCurrentItem()).onRefresh();
        }
        // Passes an OK result on to this screen's own caller and then closes it.
        if(requestCode==999&&resultCode== Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public boolean isMaster(){
        // All three queries return false until the club info has loaded.
        if(clubInfo==null) return false;
        return clubInfo.isMaster();
    }

    public boolean isAllowComments(){
        if(clubInfo==null) return false;
        return clubInfo.isAllowComments();
    }

    public boolean isAllowLike(){
        if(clubInfo==null) return false;
        return clubInfo.isAllowLike();
    }

    /**
     * Returns early until onViewCreated has bound the button. The label "已加入" gives an outlined
     * frame with highlight-coloured text. Any other label gives a gradient theme fill. The join
     * flag becomes false only for "加入"; for example, "管理" gets the gradient and sets join to true.
     */
    public void updateAddClub(String txt){
        if(mBtAdd==null) return;
        mBtAdd.setText(txt);
        if("已加入".equals(txt)){
            mBtAdd.setTextColor(PluginRely.getHighlightColor());
            int radius = getResources().getDimensionPixelSize(R.dimen.dp_22);
            mBtAdd.setBackground(ViewUtil.frameDrawable(1f,radius,PluginRely.getHighlightColor()));
            if(clubInfo!=null) clubInfo.setJoin(true);
        }else {
            int radius = getResources().getDimensionPixelSize(R.dimen.dp_22);
            mBtAdd.setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT,radius));
            if(txt.equals("加入")){
                if(clubInfo!=null) clubInfo.setJoin(false);
            }else {
                if(clubInfo!=null) clubInfo.setJoin(true);
            }
        }
    }

    /**
     * Creates one page per ChannelPage. Holders are kept by position and dropped in destroyItem,
     * so getViewHolder returns null for any position the ViewPager has not instantiated or has
     * destroyed.
     */
    class TabPagerAdapter extends PagerAdapter {
        Map<Integer, TabPagerViewHolder> viewHolders = new HashMap<>();

        public TabPagerViewHolder getViewHolder(int position) {
            return viewHolders.get(position);
        }

        @Override
        public int getCount() {
            // Reports zero pages until mTabs has been set.
            return mTabs == null ? 0 : mTabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            viewHolders.remove(position);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            Log.e("测试viewPager", "setPrimaryItem=" + position + ",ob=" + object);
            // The release button follows the current tab: visible only on the dynamic tab, and
            // only if initHead created it.
            if (mTabs.get(position).tab.equals(ReadingClubDetailsPresenter.dynamic)) { //动态
                if (releaseBt != null) {
                    releaseBt.setVisibility(View.VISIBLE);
                }
            } else {
                if (releaseBt != null) {
                    releaseBt.setVisibility(View.GONE);
                }
            }
            TabPagerViewHolder viewHolder = viewHolders.get(position);
            if (viewHolder == null || viewHolder.isInit) {
                return;
            }
            viewHolder.bindView(mTabs.get(position));
            ChannelPage channelPage = mTabs.get(position);
            BuryingPointAPI.trackClick(new JsonObject()
                    .put("page",getPageTag())
                    .put("element",toElement(channelPage.tab))
            );
        }

        /**
         * Maps a tab id to its tracking element name; any other tab gives an empty string.
         */
        private String toElement(String tab){
            switch (tab){
                case ReadingClubDetailsPresenter.dynamic:return "dynamic_Click";
                case ReadingClubDetailsPresenter.book_list:return "bookList_Click";
                case ReadingClubDetailsPresenter.member:return "member_Click";
                default:return "";
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("测试viewPager", "instantiateItem=" + position);
            // Inflated without a parent, so the match-parent layout params are set by hand.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_layout, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TabPagerViewHolder viewHolder = new TabPagerViewHolder(ReadingClubDetailsFragment.this,view, mTabs.get(position));
            if (null != viewHolder.pagerView.getParent()) {
                ((ViewGroup) viewHolder.pagerView.getParent()).removeView(viewHolder.pagerView);
            }
            container.addView(viewHolder.pagerView);
            // Stored by position so that setPrimaryItem and the result refresh can find the
            // holder.
            viewHolders.put(position, viewHolder);
            return viewHolder.pagerView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).name;
        }
    }

    /**
     * Holds one tab page: its own presenter built with the fragment and this holder, a list
     * adapter, a refresh layout and an empty view. Pull-to-refresh calls refresh, load-more calls
     * requestMore and reload calls refreshData. The presenter answers through showViews,
     * showError, showNone and loadEnd.
     */
    public static class TabPagerViewHolder implements SwipeRefreshLayout.OnRefreshListener, SuperRecycleView.LoadMoreListener, EmptyViewGroup.OnReloadListener,View.OnClickListener {

        protected View pagerView;
        private SwipeRefreshLayout mDyRefreshLayout;
        private SuperRecycleView mDyRecyclerview;
        private EmptyViewGroup mDyEmptyView;
        private final ReadingClubDetailsPresenter presenter;
        private final DynamicAdapter adapter;

        private final String tab;
        private ReaderClubInfo clubInfo;
        private final NestedScrollView emptyParent;

        /**
         * The tab id must parse as an int for the adapter. clubInfo is copied from the fragment
         * here, so a later showViews that swaps in a new object is not seen by this holder, though
         * changes made on the same object are.
         */
        public TabPagerViewHolder(ReadingClubDetailsFragment fragment,View pagerView, ChannelPage channelPage) {
            this.pagerView = pagerView;
            // Lets code that holds only the page view reach its holder through getTag.
            pagerView.setTag(this);
            tab = channelPage.getTab();
            clubInfo = fragment.clubInfo;
            mDyRefreshLayout = pagerView.findViewById(R.id.dy_refresh_layout);
            mDyRecyclerview = pagerView.findViewById(R.id.dy_recyclerview);
            mDyEmptyView = pagerView.findViewById(R.id.dy_empty_view);
            mDyRecyclerview.setLayoutManager(new LinearLayoutManager(pagerView.getContext()));
            presenter = new ReadingClubDetailsPresenter(fragment,this);
            // The adapter gets the tab parsed as an int and this holder as its click listener, so
            // item taps reach onClick.
            adapter = new DynamicAdapter(presenter,Integer.parseInt(tab),this);
            mDyRecyclerview.setAdapter(adapter);
            mDyRefreshLayout.setOnRefreshListener(this);
            mDyRecyclerview.setLoadMoreListener(this);
            mDyEmptyView.setOnReloadListener(this);
            int padding = fragment.getResources().getDimensionPixelSize(R.dimen.sp_12);
            mDyRecyclerview.setPadding(padding,padding,padding,0);
            // Every tab except the member tab gets a 12dp gap below each item.
            if(!tab.equals(ReadingClubDetailsPresenter.member)) {
                mDyRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.bottom = fragment.getResources().getDimensionPixelOffset(R.dimen.dp_12);
                    }

                    @Override
                    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.onDraw(c, parent, state);
                    }

                    @Override
                    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.onDrawOver(c, parent, state);
                    }
                });
            }
            // The empty view's button opens book-list creation; btTips gives it a label only on
            // the book-list tab for the master.
            mDyEmptyView.getBtView().setOnClickListener(v -> {
                presenter.gotoNewBookList(clubInfo);
            });

            // The empty view's height is the real display height minus the status bar and two 44dp
            // bars. For example, 2400 px − 80 − 2×132 = 2056 px at 3x density. The view is moved
            // into a NestedScrollView so the empty state can take part in nested scrolling. This
            // needs the empty view's parent in the layout to be a RelativeLayout.
            int statusBarHeight = Util.getStatusBarHeight();
            int barHeight = fragment.getResources().getDimensionPixelSize(R.dimen.dp_44);
            int height = Device.DisplayRealHeight() - statusBarHeight - barHeight * 2;
            RelativeLayout parent = (RelativeLayout) mDyEmptyView.getParent();
            parent.removeView(mDyEmptyView);
            emptyParent = new NestedScrollView(fragment.getContext());
            emptyParent.addView(mDyEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            parent.addView(emptyParent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            //二级标签
            if(channelPage.getChildTabs()!=null&&!channelPage.getChildTabs().isEmpty()){
                LinearLayout childTabsRoot = pagerView.findViewById(R.id.child_tabs);
                childTabsRoot.setVisibility(View.VISIBLE);
                List<JSONObject> childTabs = channelPage.getChildTabs();
                for (int i = 0; i < childTabs.size(); i++) {
                    JSONObject childTab = childTabs.get(i);
                    childTabsRoot.addView(getChildTabView(childTab,i==0));
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Views without an Integer type tag are ignored; tagged views also carry their
            // position, and both are sent to the presenter.
            Object type_tag = v.getTag(R.id.dynamic_item_type);
            if(!(type_tag instanceof Integer)) return;
            int type = (int) type_tag;
            int position = (int) v.getTag(R.id.dynamic_item_position);
            presenter.gotoOther(type,position);
        }

        private View getChildTabView(JSONObject childTab,boolean isSelect){
            TextView view = new TextView(pagerView.getContext());
            // Label is "name num"; fastjson's getIntValue gives 0 when "num" is missing.
            view.setText(childTab.getString("name") + " " + childTab.getIntValue("num"));
            int t_padding = pagerView.getResources().getDimensionPixelSize(R.dimen.dp_3);
            int padding = pagerView.getResources().getDimensionPixelSize(R.dimen.dp_12);
            view.setTextSize(12);
            view.setPadding(padding,t_padding,padding,t_padding);
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = pagerView.getResources().getDimensionPixelSize(R.dimen.dp_12);
            view.setLayoutParams(params);
            // The background and text colours are selector lists, so setSelected alone switches a
            // chip between its two looks.
            view.setBackground(ViewUtil.frameSelectedDrawable(1,20,PluginRely.getHighlightColor(),PluginRely.getHighlightColor(),pagerView.getResources().getColor(R.color.app_theme2_color),pagerView.getResources().getColor(R.color.app_theme2_color)));
            ColorStateList colorStateList = ViewUtil.frameSelectedColor(pagerView.getResources().getColor(R.color.app_theme_select_color_bg_text_color), pagerView.getResources().getColor(R.color.text_two_level_color));
            view.setTextColor(colorStateList);
            view.setSelected(isSelect);
            view.setTag(childTab);
            // A tap on the chip that is already selected does nothing. Otherwise the presenter's
            // data is cleared and the load-more state reset before onRefresh, so rows from the
            // previous child tab are not mixed into the new list.
            view.setOnClickListener(v -> {
                if(v.isSelected()) return;
                updateChildTabs(v);
                presenter.setChildTab(v.getTag());
                presenter.clear();
                mDyRecyclerview.setIsNoMoreData(false);
                mDyRecyclerview.notifyMoreFinishAll(true);
                mDyEmptyView.handleEmptyView(-3, null);
                onRefresh();
            });
            return view;
        }

        /**
         * Keeps exactly one chip selected among the siblings of the tapped one.
         */
        private void updateChildTabs(View select){
            LinearLayout parent = (LinearLayout) select.getParent();
            if(parent==null) return;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                child.setSelected(child==select);
            }
        }

        /**
         * Stays false until the page first becomes primary; setPrimaryItem uses it to load only
         * once.
         */
        private boolean isInit = false;

        public void bindView(ChannelPage channelPage) {
            // Set before toData so that repeated setPrimaryItem calls during loading do not start
            // a second load.
            isInit = true;
            presenter.toData(channelPage);
        }

        public void loadEnd(boolean isEnd){
            mDyRecyclerview.setIsNoMoreData(isEnd);
        }

        @Override
        public void onRefresh() {
            presenter.refresh();
        }

        @Override
        public void onLoadMore() {
            presenter.requestMore();
        }

        @Override
        public void onReload() {
            presenter.refreshData();
        }

        /**
         * With no data this switches to the empty state. Otherwise it stops the refresh spinner,
         * hides the empty container, shows the list and ends the load-more state.
         */
        public void showViews() {
            if (presenter.isEmpty()) {
                showNone();
                return;
            }
            mDyRefreshLayout.setRefreshing(false);
            mDyEmptyView.handleEmptyView(0, null);
            emptyParent.setVisibility(View.GONE);
            Util.showViews(mDyRecyclerview);
            adapter.notifyDataChanged();
            mDyRecyclerview.notifyMoreFinishAll(true);
        }

        public void showError(String error) {
            // An error is shown only when nothing is loaded yet; with data on screen the list
            // stays as it is.
            if (!presenter.isEmpty()) return;
            mDyRefreshLayout.setRefreshing(false);
            Util.hideViews(mDyRecyclerview);
            mDyEmptyView.handleEmptyView(-1, "网络错误");
            emptyParent.setVisibility(View.VISIBLE);
        }

        public void showNone() {
            mDyRefreshLayout.setRefreshing(false);
            Util.hideViews(mDyRecyclerview);
            // The empty text and the optional button depend on the tab and on the user's role in
            // the club.
            mDyEmptyView.handleEmptyView(-2, noneText(), btTips());
            emptyParent.setVisibility(View.VISIBLE);
        }

        /**
         * Only the master on the book-list tab gets a "去创建" button; null is returned otherwise.
         */
        private String btTips() {
            if (tab.equals(ReadingClubDetailsPresenter.book_list)&&clubInfo!=null&&clubInfo.isMaster()) {
                return "去创建";
            }
            return null;
        }

        /**
         * On the dynamic tab: missing club info gives the default text, the master gets the long
         * guide, and a member gets the short prompt. A non-member falls through to the book-list
         * check, which does not match for this tab, and gets the default. A joined user on the
         * book-list tab gets the create prompt.
         */
        public String noneText() {
            if (tab.equals(ReadingClubDetailsPresenter.dynamic)) {
                if(clubInfo==null) return "暂无内容";
                if (clubInfo.isMaster()) {
                    return "有内容的读书会才会吸引同好加入，发布第一个动态吧！\n\n" +
                            "你可以:\n" +
                            "•  讲述你建会的初衷，说明建会目的；\n" +
                            "•  分享符合本读书会主题的动态，与其他组员一同交流。";
                } else if (clubInfo.isJoin()) {
                    return "暂无内容，发布第一个动态吧！";
                }
            }
            if(tab.equals(ReadingClubDetailsPresenter.book_list)&&clubInfo.isJoin()){
                return "快来创建首个小组书单吧~";
            }
            return "暂无内容";
        }

        @Override
        public void notifyPosition(int position) {
            // Redraws a single row in place.
            mDyRecyclerview.notifyItemChanged(position);
        }

        @Override
        public void notifyRemove(int position) {
            // A removal refreshes the whole list through the adapter rather than animating one
            // removed row.
            adapter.notifyDataChanged();
        }

        public String getTab() {
            return tab;
        }
    }

}
