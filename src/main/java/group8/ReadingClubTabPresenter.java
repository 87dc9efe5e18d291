/*
 * Drives a tabbed reading-club list: onStart fetches a ReaderClubConfig once, fetchSettings builds
 * one ChannelPage per tag, and initFragment gives each page a CommonListFragment with a
 * ReadingClubPresenter and grade/sort arguments. A menu button opens SettingDialogView, where the
 * user picks a tag, grade and sort; on commit onSettingCommitted pushes the filter to every
 * created page, then switches to the chosen tag's page or refreshes it. The config's JSONObjects
 * carry a "selected" flag that fetchSettings, onPageSelected and the dialog read and write, and
 * the dialog uses that flag to restore the last choice. The dialog opens only after the config has
 * loaded.
 */
package group8;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.callback.OnActionClickListener;
import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.presenter.ReadingClubPresenter;
import com.selmero.reader.group.model.ReaderClubConfig;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentWrapper;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.BottomSlidDialog;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonVpPresenter;
import com.selmero.reader.ui.widget.CustomGridLayout;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.RatioTextView;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadingClubTabPresenter extends CommonVpPresenter {
    private List<ChannelPage> channelPages;
    private boolean started;
    private JSONObject selectedTag;
    private JSONObject selectedGrade;
    private JSONObject selectedSort;
    /**
     * Stays null until the first successful fetch; showSettingDialog checks for that.
     */
    private ReaderClubConfig clubConfig;
    /**
     * Attaches the presenter and the title arguments to a new fragment.
     */
    public static CommonVpFragment newInstance(){
        final CommonVpFragment vpFragment = new CommonVpFragment();
        vpFragment.setPresenter(new ReadingClubTabPresenter(vpFragment));
        //传递参数
        final Bundle bundle = new Bundle();
        bundle.putString("showTitleText", "发现读书会");
        bundle.putInt("isShowTitlePosition", 1);
        vpFragment.setArguments(bundle);
        return vpFragment;
    }
    /**
     * The list starts empty and is filled only by fetchSettings, so the pager has no pages until
     * then.
     */
    public ReadingClubTabPresenter(CommonVpFragment view) {
        super(view);
        this.channelPages = new ArrayList<>();
    }
    /**
     * Used as the Fetcher's parser, turning the response JSON into NetInfo carrying a
     * ReaderClubConfig.
     */
    private NetInfo parseNetInfo(final String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<ReaderClubConfig>>() {});
    }
    /**
     * The list arrives in the order tag, grade, sort, as built in onCommitClicked, and grade or
     * sort may be null when the config has none. selectedTag is not set here; onPageSelected
     * updates it when the page actually changes.
     */
    private void onSettingCommitted(int type, View v, Object data) {
        final List<JSONObject> choices = (List<JSONObject>) data;
        final JSONObject tag = choices.get(0);
        selectedGrade = choices.get(1);
        selectedSort = choices.get(2);
        // Pages were built in tag order, so a tag's position in the config list is also its page
        // index.
        final int index = clubConfig.getTags().indexOf(tag);
        List<ChannelPage> pages = getChannelPage();
        // Every page that already has a fragment gets the new filter and is marked unloaded. Pages
        // created later take the same values from the selectedGrade and selectedSort fields in
        // initFragment.
        for (int i = 0; i < pages.size(); i++) {
            final ChannelPage cPage = pages.get(i);
            if (cPage != null) {
                final FragmentWrapper fragmentWrapper = cPage.mFragmentClient;
                if ((fragmentWrapper != null) && (fragmentWrapper.getFragment() != null)) {
                    // A config without grades or sorts leaves no choice; the defaults of
                    // initFragment stand in for it.
                    ((ReadingClubPresenter) cPage.mFragmentClient.getFragment().getPresenter()).setFilter(selectedGrade != null ? selectedGrade.getIntValue("grade") : 1, selectedSort != null ? selectedSort.getString("value") : "all");
                    ((ReadingClubPresenter) cPage.mFragmentClient.getFragment().getPresenter()).setLoaded(false);
                }
            }
        }
        // Selecting a different page needs no explicit refresh. On the same page no page change
        // happens, so that page is refreshed directly below.
        if(index != getView().getTbViewPager().getViewPager().getCurrentItem()) {
            getView().getTbViewPager().getViewPager().setCurrentItem(index,false);
        }
        else {
            // This relies on the current page's fragment already existing.
            final ChannelPage cPage = pages.get(index);
            ((ReadingClubPresenter) cPage.mFragmentClient.getFragment().getPresenter()).onRefresh();
        }
    }
    /**
     * On success the first grade and first sort become the defaults and are flagged selected.
     * channelPages is then rebuilt from each tag's name and id, the first tag is taken as
     * selectedTag, and the pager adapter is told its data changed.
     */
    private void fetchSettings() {
        new Fetcher.Build().setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<ReaderClubConfig>>() {
            public void showView(NetInfo<ReaderClubConfig> data, boolean isCache) {
                clubConfig = data.getData();
                final List<JSONObject> grades = clubConfig.getGrades();
                if ((grades != null) && (!grades.isEmpty())) {
                    selectedGrade = grades.get(0);
                    selectedGrade.put("selected", true);
                }
                final List<JSONObject> sorts = clubConfig.getSorts();
                if ((sorts != null) && (!sorts.isEmpty())) {
                    selectedSort = sorts.get(0);
                    selectedSort.put("selected", true);
                }
                // Clearing first keeps a repeated load from duplicating pages.
                channelPages.clear();
                final List<JSONObject> tags = clubConfig.getTags();
                for (JSONObject tag : tags) {
                    channelPages.add(new ChannelPage(tag.getString("name"), "3", tag.getInteger("id").intValue()));
                }
                // Expects at least one tag. Unlike grade and sort, the first tag is not flagged
                // here, so the dialog's setData falls back to it and sets the flag itself.
                selectedTag = tags.get(0);
                getView().getTbViewPager().getViewPager().getAdapter().notifyDataSetChanged();
            }
            // A failed settings load shows the message and closes the view, because no pages can
            // be built.
            public void showError(int errorCode, String msg) {
                PluginRely.showToast(msg);
                getView().finish();
            }
        }).build(json -> parseNetInfo(json)).fetch(UrlManager.getBasePath() + "/api/front/reading/setting");
    }
    /**
     * 显示设置对话框
     */
    private void showSettingDialog(){
        // Before the config loads or once the view is detached there is nothing to show.
        if (clubConfig == null){
            return;
        }
        if (getView() == null || getView().getContext() == null){
            return;
        }
        final BottomSlidDialog dialog = new BottomSlidDialog(getView().getContext()) {
            @Override
            public int dialogHeight() {
                // Height is the display height minus the dp_150 dimension; for example, a 2000 px
                // display with 450 px for dp_150 gives 1550 px.
                return Device.DisplayHeight()-ReadingClubTabPresenter.this.getView().getResources().getDimensionPixelSize(R.dimen.dp_150);
            }
        };
        final SettingDialogView settingDialogView = new SettingDialogView(getView().getContext(), dialog);
        settingDialogView.setData(clubConfig);
        // Commits from the dialog are routed to onSettingCommitted, which applies them to the
        // pages.
        settingDialogView.setOnCommitClickListener((type,v,data)->{
            onSettingCommitted(type,v,data);
        });
        dialog.setContentView(settingDialogView);
        dialog.show();
    }
    /**
     * Returns the live list that the pager and the other methods share.
     */
    public List<ChannelPage> getChannelPage(){
        return channelPages;
    }
    @Override
    public BaseFragment<?> initFragment(int index, Bundle bundle) {
        final ChannelPage channelPage = getChannelPage().get(index);
        final CommonListFragment fragment = new CommonListFragment();
        fragment.setPresenter(new ReadingClubPresenter(fragment, Integer.parseInt(channelPage.channelId)));
        //传递参数
        final Bundle newB = new Bundle();
        newB.putBoolean("isShowTitle",false);
        newB.putInt("tagId", channelPage.type2);
        newB.putString("sort", selectedSort != null ? selectedSort.getString("value") : "all");
        newB.putInt("grade", selectedGrade !=null ? selectedGrade.getIntValue("grade") : 1);
        fragment.setArguments(newB);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch runs once per presenter, however many times onStart is called.
        if(!started) {
            started = true;
            fetchSettings();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The menu root is shown and gets an icon button filling its height; a tap opens the
        // settings dialog.
        final FrameLayout menuRoot = getView().getTbViewPager().getMenuRoot();
        menuRoot.setVisibility(View.VISIBLE);
        final IconView settingButton = new IconView(v.getContext());
        settingButton.setText(v.getResources().getString(R.string.icon_more));
        settingButton.setTextSize(22f);
        settingButton.setGravity(Gravity.CENTER);
        settingButton.setTextColor(ContextCompat.getColor(v.getContext(), R.color.text_two_level_color));
        final int pdH = v.getResources().getDimensionPixelSize(R.dimen.dp_16);
        settingButton.setPadding(pdH,0,pdH,0);
        menuRoot.addView(settingButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSettingDialog();
            }
        });
        getView().getTbViewPager().getViewPager().setBackgroundColor(ContextCompat.getColor(v.getContext(),R.color.app_theme_color));
        getView().getTbViewPager().getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            // Moves the "selected" flag from the previous tag to the tag at the new position, so
            // the next dialog opens on the visible page's tag. Pages exist only after clubConfig
            // has loaded, so it is set whenever this runs.
            public void onPageSelected(int position) {
                if (selectedTag != null) {
                    selectedTag.put("selected", false);
                }
                selectedTag = clubConfig.getTags().get(position);
                if (selectedTag != null) {
                    selectedTag.put("selected", true);
                }
            }
        });
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Activity results go to the current page's fragment; with no pages yet there is no
        // target.
        if (channelPages.isEmpty()){
            return;
        }
        final ChannelPage channelPage = channelPages.get(getView().getTbViewPager().getViewPager().getCurrentItem());
        if (channelPage != null && channelPage.mFragmentClient != null && channelPage.mFragmentClient.getFragment() != null) {
            channelPage.mFragmentClient.getFragment().onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * One adapter serves each dialog section. selectType (0 tag, 1 grade, 2 sort) picks which of
     * the three selected fields the holder compares against, and SettingDialogView sets only the
     * field matching the adapter's type.
     */
    public static class TagAdapter extends BaseListAdapter<JSONObject, TagViewHolder> {

        private final OnItemClickListener<Object> clickListener;
        public int selectType = 0;
        public JSONObject selectedTag;
        public JSONObject selectedGrade;
        public JSONObject selectedSort;
        public TagAdapter(Context context,int type, final OnItemClickListener<Object> clickListener) {
            super(context);
            this.clickListener = clickListener;
            this.selectType = type;
        }

        @Override
        public void onBindHolder(TagViewHolder viewHolder, JSONObject data, int position) {
            viewHolder.bind(data, position,selectType,selectedTag,selectedGrade,selectedSort);
        }

        @Override
        public TagViewHolder onCreateViewHolder(Context context, int type) {
            return new TagViewHolder(context, clickListener);
        }
    }

    /**
     * A single TextView cell that remembers its bound item and section type for click reporting.
     */
    public static class TagViewHolder extends BaseListViewHolder<TextView>{

        private Object item;
        private final OnItemClickListener<Object> itemClickListener;
        private int type;

        public TagViewHolder(Context context, OnItemClickListener<Object> itemClickListener) {
            super(context);
            this.itemClickListener = itemClickListener;
        }

        public void bind(JSONObject data, int position,int type,JSONObject selectedTag,JSONObject selectedGrade,JSONObject selectedSort){
            item = data;
            this.type = type;
            // Selection is matched by reference, so the selected object must be the same instance
            // as the one in the config list. Both setData and onItemClick take theirs from those
            // lists.
            if (type == 0){
                itemView.setSelected(data == selectedTag);
            }else if (type == 1){
                itemView.setSelected(data == selectedGrade);
            }else{
                itemView.setSelected(data == selectedSort);
            }
            itemView.setText(data.getString("name"));
        }

        @Override
        public TextView getItemView(Context context) {
            // The instance initializer styles the cell with highlight-colored text and border for
            // the selected state. A tap reports the holder's type and item, and does nothing
            // before the first bind.
            return new RatioTextView(context){{
                setGravity(Gravity.CENTER);
                setTextSize(13f);
                setTextColor(ViewUtil.frameSelectedColor(PluginRely.getHighlightColor(), ContextCompat.getColor(context,R.color.text_one2_level_color)));
                setBackground(ViewUtil.frameSelectedDrawable(0.5f, 6f, 0, ViewUtil.percentageAlphaColor(PluginRely.getHighlightColor(), 0.35f), 0, ContextCompat.getColor(context,R.color.bg_color)));
                setOnClickListener(v->{
                    if (item!=null){
                        itemClickListener.onItemClick(v,type,item);
                    }
                });
            }};
        }
    }

    /**
     * Holds two selections: the committed one in its own fields, found from the "selected" flags,
     * and the pending one in the three adapters, which clicks change. Commit moves the flags to
     * the pending objects and reports them.
     */
    public static class SettingDialogView extends LinearLayout implements OnItemClickListener<Object>{
        private final BaseDialog dialog;
        //关闭按钮
        private FrameLayout closeButton;
        private View closeView;
        //标签
        private TextView tagTitle;
        private CustomGridLayout<JSONObject> tagGrid;
        private TagAdapter tagAdapter;
        //级别
        private TextView gradeTitle;
        private CustomGridLayout<JSONObject> gradeGrid;
        private TagAdapter gradeAdapter;
        //排序
        private TextView sortTitle;
        private CustomGridLayout<JSONObject> sortGrid;
        private TagAdapter sortAdapter;
        private ReaderClubConfig config;
        //开关
        private LinearLayout switchRow;
        private TextView switchTitle;
        private Switch switchToggle;
        //确定
        private TextView commitButton;
        private JSONObject selectedTag;
        private JSONObject selectedSort;
        private JSONObject selectedGrade;
        private OnActionClickListener actionListener;

        /**
         * Inflates the layout into itself and looks up every view before setupViews configures
         * them.
         */
        public SettingDialogView(Context context, BaseDialog dialog){
            super(context);
            this.dialog = dialog;
            setOrientation(LinearLayout.VERTICAL);
            LayoutInflater.from(context).inflate(R.layout.dialog_config_menu_layout, this, true);
            closeButton = findViewById(R.id.bt_close);
            closeView = findViewById(R.id.view_close);
            //标签
            tagTitle = findViewById(R.id.item1_title);
            tagGrid = findViewById(R.id.item1_content_root);
            //级别
            gradeTitle = findViewById(R.id.item2_title);
            gradeGrid = findViewById(R.id.item2_content_root);
            //排序
            sortTitle = findViewById(R.id.item3_title);
            sortGrid = findViewById(R.id.item3_content_root);
            //切换
            switchRow = findViewById(R.id.item4_root);
            switchTitle = findViewById(R.id.item4_title);
            switchToggle = findViewById(R.id.item4_switch);
            //提交
            commitButton = findViewById(R.id.bt_commit);
            setupViews();
        }
        private int getDimenPx(int id){
            return getResources().getDimensionPixelSize(id);
        }
        private void setupViews(){
            closeView.setBackground(ViewUtil.normalDrawable(ContextCompat.getColor(getContext(),R.color.bg_color)));
            closeButton.setOnClickListener(v->{
                onCloseClicked(v);
            });
            setBackground(ContextCompat.getDrawable(getContext(),R.drawable.dialog_bottom_bg));
            final int radius = getResources().getDimensionPixelSize(R.dimen.dp_20);
            commitButton.setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, radius
                    , new int[]{PluginRely.getHighlightColor(), ViewUtil.percentageAlphaColor(PluginRely.getHighlightColor(), 0.65f)}));
            final int spacing = getDimenPx(R.dimen.dp_8);
            // Each adapter gets its section type and this view as listener, so onItemClick knows
            // which section was tapped.
            tagAdapter = new TagAdapter(getContext(),0,this);
            gradeAdapter = new TagAdapter(getContext(),1,this);
            sortAdapter = new TagAdapter(getContext(),2,this);
            tagGrid.setColumnNumber(3);
            tagGrid.setHSpacingPX(spacing);
            tagGrid.setVerticalSpacing(spacing);
            tagGrid.setAdapter(tagAdapter);

            gradeGrid.setColumnNumber(3);
            gradeGrid.setHSpacingPX(spacing);
            gradeGrid.setVerticalSpacing(spacing);
            gradeGrid.setAdapter(gradeAdapter);

            sortGrid.setColumnNumber(3);
            sortGrid.setHSpacingPX(spacing);
            sortGrid.setVerticalSpacing(spacing);
            sortGrid.setAdapter(sortAdapter);
            commitButton.setOnClickListener(v->{
                onCommitClicked(v);
            });
        }

        private void onCloseClicked(View v) {
            dialog.dismiss();
        }

        private void onCommitClicked(View v) {
            // Reports only when at least one pending choice differs by identity from the committed
            // one; otherwise the dialog just closes. Changing only the grade moves only the
            // grade's flag, yet all three choices are still passed on.
            if (selectedTag != tagAdapter.selectedTag || selectedGrade != gradeAdapter.selectedGrade || selectedSort != sortAdapter.selectedSort){
                if (selectedTag != null){
                    selectedTag.put("selected",false);
                }
                if (tagAdapter.selectedTag != null){
                    tagAdapter.selectedTag.put("selected",true);
                }
                //重新刷新参数
                if (selectedGrade != null){
                    selectedGrade.put("selected",false);
                }
                if (gradeAdapter.selectedGrade != null){
                    gradeAdapter.selectedGrade.put("selected",true);
                }
                if (selectedSort != null){
                    selectedSort.put("selected",false);
                }
                if (sortAdapter.selectedSort != null){
                    sortAdapter.selectedSort.put("selected",true);
                }
                //返回
                if (actionListener != null){
                    // The order tag, grade, sort must match the indexes read in
                    // onSettingCommitted.
                    actionListener.onActionClick(0,v,new ArrayList<Object>(){{
                        add(tagAdapter.selectedTag);
                        add(gradeAdapter.selectedGrade);
                        add(sortAdapter.selectedSort);
                    }});
                }
            }
            dialog.dismiss();
        }

        @Override
        public void onItemClick(View view, int type, Object data) {
            if (type == 0){//标签
                tagAdapter.selectedTag = (JSONObject)data;
                tagGrid.setData(config.getTags());
            }
            if (type == 1){//级别
                gradeAdapter.selectedGrade = (JSONObject)data;
                gradeGrid.setData(config.getGrades());
            }
            if (type == 2){//排序
                sortAdapter.selectedSort = (JSONObject)data;
                sortGrid.setData(config.getSorts());
            }
        }

        //设置数据
        public void setData(ReaderClubConfig data){
            config = data;
            //处理标签
            if (data != null && data.getTags() != null){
                for (JSONObject tag:data.getTags()) {
                    if (tag.containsKey("selected") && tag.getBoolean("selected") == true){
                        selectedTag = tag;
                        break;
                    }
                }
                if (selectedTag == null){
                    selectedTag = data.getTags().get(0);
                    selectedTag.put("selected",true);
                }
                tagAdapter.selectedTag = selectedTag;
                tagGrid.setData(data.getTags());
            }else{
                tagTitle.setVisibility(View.GONE);
                tagGrid.setVisibility(View.GONE);
            }
            //处理级别
            if (data != null && data.getGrades() != null){
                for (JSONObject grade:data.getGrades()) {
                    if (grade.containsKey("selected") && grade.getBoolean("selected") == true){
                        selectedGrade = grade;
                        break;
                    }
                }
                if (selectedGrade == null){
                    selectedGrade = data.getGrades().get(0);
                    selectedGrade.put("selected",true);
                }
                gradeAdapter.selectedGrade = selectedGrade;
                gradeGrid.setData(data.getGrades());
            }else{
                gradeTitle.setVisibility(View.GONE);
                gradeGrid.setVisibility(View.GONE);
            }
            //处理排序
            if (data != null && data.getSorts() != null){
                for (JSONObject sort:data.getSorts()) {
                    if (sort.containsKey("selected") && sort.getBoolean("selected") == true){
                        selectedSort = sort;
                        break;
                    }
                }
                if (selectedSort == null){
                    selectedSort = data.getSorts().get(0);
                    selectedSort.put("selected",true);
                }
                sortAdapter.selectedSort = selectedSort;
                sortGrid.setData(data.getSorts());
            }else{
                sortTitle.setVisibility(View.GONE);
                sortGrid.setVisibility(View.GONE);
            }
        }
        //设置点击处理器
        public void setOnCommitClickListener(OnActionClickListener clickListener) {
            actionListener = clickListener;
        }
    }

}
