/*
 * Drives a tabbed screen of reading-club lists, with one tab per tag fetched from the reading
 * settings endpoint, and a bottom dialog for choosing tag, grade and sort. onStart fetches the
 * settings once. The result fills config, picks the first grade and sort, builds one ChannelPage
 * per tag and refreshes the pager, whose pages are built by initFragment. The settings icon added
 * in onViewCreated opens SettingDialogView, whose three grids share the config's JSONObject items
 * and track choices both as object references and as a "selected" flag on those items. Committing
 * hands the three choices to applySelection, which pushes grade and sort to every live page and
 * then moves to, or refreshes, the chosen tag's page.
 */
package com.selmero.reader.group.readingClub;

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
import com.selmero.reader.group.dynamic.presenter.ReadingClubPresenter;
import com.selmero.reader.group.model.ReaderClubConfig;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseFragment;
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

import group1.Colors;
import group1.Dimens;
import group1.Drawables;
import group1.Ids;
import group1.Layouts;
import group1.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fetched config and the current tag, grade and sort choices, which the fetch callback,
 * the pager listener, the dialog commit and initFragment all read or write.
 */
public class FindReadingClubPresenter extends CommonVpPresenter {

    /**
     * Grid cell for one option; the type it was last bound with (0 tag, 1 grade, 2 sort) is sent
     * back with the item on click so the listener knows which grid the tap came from.
     */
    public static class SettingItemHolder extends BaseListViewHolder {

        private final OnItemClickListener listener;
        /**
         * Last bound option; while it is null, clicks are ignored.
         */
        private Object item;
        private int   type;

        public SettingItemHolder(Context context, OnItemClickListener listener) {
            super(context);
            this.listener = listener;
        }

        /**
         * Builds a centered text cell whose text color and framed background depend on the
         * selected state, mixing the plugin highlight color (the background at 35% alpha) with
         * palette colors.
         */
        public TextView createView(Context context) {
            return new RatioTextView(context) {

                {
                    setGravity(Gravity.CENTER);
                    setTextSize(13);
                    setTextColor(ViewUtil.frameSelectedColor(PluginRely.getHighlightColor(),
                    ContextCompat.getColor(context, Colors.p800)));

                    setBackground(ViewUtil.frameSelectedDrawable(0.5f, 6f, 0,
                    ViewUtil.percentageAlphaColor(PluginRely.getHighlightColor(), 0.35f), 0,
                    ContextCompat.getColor(context, Colors.p200)));

                    setOnClickListener(v -> {
                        notifySelected(v);
                    });
                }

                private void notifySelected(View view) {
                    // Before the first bind there is nothing to report.
                    if (item != null) {
                        listener.onItemClick(view, type, item);
                    }
                }
            };
        }

        @Override
        public View getItemView(Context context) {
            return createView(context);
        }

        /**
         * Marks the cell selected only when data is the very object chosen for its type;
         * comparison is by reference, which works because the adapters hold items taken from the
         * same config lists that the grids display.
         */
        public void bind(JSONObject data, int position, int type, JSONObject selectedTag,
                         JSONObject selectedGrade, JSONObject selectedSort) {
            item = data;
            this.type = type;

            if (type == 0) {
                itemView.setSelected(data == selectedTag);
            } else if (type == 1) {
                itemView.setSelected(data == selectedGrade);
            } else {
                itemView.setSelected(data == selectedSort);
            }

            ((TextView) itemView).setText(data.getString("name"));
        }
    }

    /**
     * Content of the settings dialog: three 3-column grids for tags, grades and sorts, plus a
     * commit button. The selectedTag, selectedGrade and selectedSort fields keep what was in force
     * when setData ran, while each adapter's matching field holds the pending choice; commit
     * compares the two.
     */
    public static class SettingDialogView extends LinearLayout implements OnItemClickListener {

        /**
         * Dialog hosting this view; both close and commit dismiss it.
         */
        private final BaseDialog dialog;

        private FrameLayout     closeView;
        private View            divider;

        private TextView        tagTitle;
        private CustomGridLayout tagGrid;

        private TextView        gradeTitle;
        private CustomGridLayout gradeGrid;

        private TextView        sortTitle;
        private CustomGridLayout sortGrid;

        private LinearLayout    switchRow;
        private TextView        switchLabel;
        private Switch          switchView;

        private TextView        commitButton;

        private OnActionClickListener commitListener;
        private ReaderClubConfig config;
        /**
         * Choice in force when setData ran; stays null for a section whose list is missing.
         */
        private JSONObject        selectedTag;
        private JSONObject        selectedGrade;
        private JSONObject        selectedSort;
        /**
         * Adapters for types 0, 1 and 2; each only ever has the selection field for its own type
         * set, and the other two stay null.
         */
        private SettingItemAdapter tagAdapter;
        private SettingItemAdapter gradeAdapter;
        private SettingItemAdapter sortAdapter;

        /**
         * Inflates the dialog layout into this vertical LinearLayout and looks up its children;
         * init must run after the lookups because it styles and wires them.
         */
        public SettingDialogView(Context context, BaseDialog dialog) {
            super(context);
            this.dialog = dialog;

            setOrientation(VERTICAL);
            LayoutInflater.from(context).inflate(Layouts.dialog_setdialog, this, true);

            closeView = findViewById(Ids.fl_close);
            divider = findViewById(Ids.fl_divider);

            tagTitle = findViewById(Ids.tv_tag_title);
            tagGrid = findViewById(Ids.cgl_tag);

            gradeTitle = findViewById(Ids.tv_grade_title);
            gradeGrid = findViewById(Ids.cgl_grade);

            sortTitle = findViewById(Ids.tv_sort_title);
            sortGrid = findViewById(Ids.cgl_sort);

            switchRow = findViewById(Ids.ll_switch);
            switchLabel = findViewById(Ids.tv_switch_label);
            switchView = findViewById(Ids.sw_switch);

            commitButton = findViewById(Ids.tv_commit);
            init();
        }

        private int dimension(int resId) {
            return getResources().getDimensionPixelSize(resId);
        }

        /**
         * Gives each grid 3 columns, equal horizontal and vertical spacing and its own typed
         * adapter, with this view as the click listener, so any cell tap lands in onItemClick.
         */
        private void init() {
            divider.setBackground(ViewUtil.normalDrawable(
            ContextCompat.getColor(getContext(), Colors.p200)));

            closeView.setOnClickListener(this::onCloseClick);
            setBackground(ContextCompat.getDrawable(getContext(), Drawables.bg_dialog_nightmode_shape));
            int corner = getResources().getDimensionPixelSize(Dimens.menu_ab_corner);
            // Commit button background: a left-to-right gradient from the highlight color to the
            // same color at 65% alpha, with rounded corners.
            commitButton.setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, corner,
            new int[]{PluginRely.getHighlightColor(),
            ViewUtil.percentageAlphaColor(PluginRely.getHighlightColor(), 0.65f)}));

            int hSpacing = dimension(Dimens.item_Grid_SpacHori);
            tagAdapter = new SettingItemAdapter(getContext(), 0, this);
            gradeAdapter = new SettingItemAdapter(getContext(), 1, this);
            sortAdapter = new SettingItemAdapter(getContext(), 2, this);

            tagGrid.setColumnNumber(3);
            tagGrid.setHSpacingPX(hSpacing);
            tagGrid.setVerticalSpacing(hSpacing);
            tagGrid.setAdapter(tagAdapter);

            gradeGrid.setColumnNumber(3);
            gradeGrid.setHSpacingPX(hSpacing);
            gradeGrid.setVerticalSpacing(hSpacing);
            gradeGrid.setAdapter(gradeAdapter);

            sortGrid.setColumnNumber(3);
            sortGrid.setHSpacingPX(hSpacing);
            sortGrid.setVerticalSpacing(hSpacing);
            sortGrid.setAdapter(sortAdapter);

            commitButton.setOnClickListener(this::onCommitClick);
        }

        private void onCloseClick(View view) {
            dialog.dismiss();
        }

        /**
         * When all three pending objects are the same references as when the dialog opened, it
         * only closes, so the listener is not called and no page is filtered or refreshed.
         */
        private void onCommitClick(View view) {
            if (selectedTag == tagAdapter.selectedTag && selectedGrade == gradeAdapter.selectedGrade &&
                selectedSort == sortAdapter.selectedSort) {
                dialog.dismiss();
                return;
            }

            // Moves the "selected" flag from the old item to the new one in each list; since the
            // items belong to the shared config, the next dialog's setData starts from these
            // choices. Example: opened on tag A, the user taps B, so A gets false and B gets true.
            if (selectedTag != null) {
                selectedTag.put("selected", false);
            }
            if (tagAdapter.selectedTag != null) {
                tagAdapter.selectedTag.put("selected", true);
            }
            if (selectedGrade != null) {
                selectedGrade.put("selected", false);
            }
            if (gradeAdapter.selectedGrade != null) {
                gradeAdapter.selectedGrade.put("selected", true);
            }
            if (selectedSort != null) {
                selectedSort.put("selected", false);
            }
            if (sortAdapter.selectedSort != null) {
                sortAdapter.selectedSort.put("selected", true);
            }

            // The listener receives a list of three entries in the fixed order tag, grade, sort,
            // which applySelection reads by index; an entry is null for a section that had no
            // list.
            if (commitListener != null) {
                commitListener.onActionClick(0, view, new ArrayList<JSONObject>() {
                    {
                        add(tagAdapter.selectedTag);
                        add(gradeAdapter.selectedGrade);
                        add(sortAdapter.selectedSort);
                    }
                });
            }
            dialog.dismiss();
        }

        /**
         * Records the tapped item as the pending choice for its grid and passes that grid its list
         * again so the cells are bound against the new choice; nothing is applied until commit.
         */
        @Override
        public void onItemClick(View view, int type, Object data) {
            if (type == 0) {
                tagAdapter.selectedTag = (JSONObject)data;
                tagGrid.setData(config.getTags());
            }
            if (type == 1) {
                gradeAdapter.selectedGrade = (JSONObject)data;
                gradeGrid.setData(config.getGrades());
            }
            if (type == 2) {
                sortAdapter.selectedSort = (JSONObject)data;
                sortGrid.setData(config.getSorts());
            }

        }

        /**
         * Fills each section from config by picking the first item flagged "selected", or else
         * flagging and picking the first item, then handing the list to its grid. A null config or
         * a null list hides that section's title and grid. Must run before any cell tap, since
         * onItemClick reads config.
         */
        public void setData(ReaderClubConfig config) {
            this.config = config;

            if (config == null || config.getTags() == null) {
                tagTitle.setVisibility(GONE);
                tagGrid.setVisibility(GONE);
            } else {
                for (JSONObject js : config.getTags()) {
                    if (js.containsKey("selected") && js.getBoolean("selected")) {
                        selectedTag = js;
                        break;
                    }
                }
                if (selectedTag == null) {
                    // No flag yet: default to the first entry and flag it so that later openings
                    // find it.
                    selectedTag = config.getTags().get(0);
                    selectedTag.put("selected", true);
                }
                tagAdapter.selectedTag = selectedTag;
                tagGrid.setData(config.getTags());
            }

            if (config == null || config.getGrades() == null) {
                gradeTitle.setVisibility(GONE);
                gradeGrid.setVisibility(GONE);
            } else {
                for (JSONObject js : config.getGrades()) {
                    if (js.containsKey("selected") && js.getBoolean("selected")) {
                        selectedGrade = js;
                        break;
                    }
                }
                if (selectedGrade == null) {
                    selectedGrade = config.getGrades().get(0);
                    selectedGrade.put("selected", true);
                }
                gradeAdapter.selectedGrade = selectedGrade;
                gradeGrid.setData(config.getGrades());
            }

            if (config == null || config.getSorts() == null) {
                sortTitle.setVisibility(GONE);
                sortGrid.setVisibility(GONE);
            } else {
                for (JSONObject js : config.getSorts()) {
                    if (js.containsKey("selected") && js.getBoolean("selected")) {
                        selectedSort = js;
                        break;
                    }
                }
                if (selectedSort == null) {
                    selectedSort = config.getSorts().get(0);
                    selectedSort.put("selected", true);
                }
                sortAdapter.selectedSort = selectedSort;
                sortGrid.setData(config.getSorts());
            }
        }

        /**
         * Called with the three-entry list only when a commit changes something.
         */
        public void setOnCommitClickListener(OnActionClickListener commitListener) {
            this.commitListener = commitListener;
        }

    }

    /**
     * Adapter for one grid; type decides which of the three selection fields its cells compare
     * against and is passed to every bind.
     */
    public static class SettingItemAdapter extends BaseListAdapter {

        private final OnItemClickListener listener;
        public JSONObject selectedTag;
        public JSONObject selectedGrade;
        public JSONObject selectedSort;
        public int type;

        public SettingItemAdapter(Context context, int type, OnItemClickListener listener) {
            super(context);
            this.listener = listener;
            this.type = type;
        }

        public void bindItem(SettingItemHolder holder, JSONObject data, int position) {
            holder.bind(data, position, type, selectedTag, selectedGrade, selectedSort);
        }

        public SettingItemHolder newHolder(Context context, int viewType) {
            return new SettingItemHolder(context, listener);
        }

        /**
         * The casts hold because the grids are only given the config's JSONObject lists and this
         * adapter creates only SettingItemHolder cells.
         */
        @Override
        public void onBindHolder(BaseListViewHolder holder, Object data, int position) {
            bindItem((SettingItemHolder)holder, (JSONObject)data, position);
        }

        @Override
        public BaseListViewHolder onCreateViewHolder(Context context, int viewType) {
            return newHolder(context, viewType);
        }

    }

    /**
     * One ChannelPage per tag, in config tag order, so page position i matches
     * config.getTags().get(i); applySelection and onPageSelected depend on this.
     */
    private List                    channelPages = new ArrayList<>();
    private ReaderClubConfig        config;
    private JSONObject              selectedTag;
    private JSONObject              selectedGrade;
    private JSONObject              selectedSort;
    /**
     * Set on the first onStart so the settings are fetched only once per presenter.
     */
    private boolean                 loaded       = false;

    public FindReadingClubPresenter(CommonVpFragment commonVpFragment) {
        super(commonVpFragment);
    }

    /**
     * Creates the fragment and its presenter, links them, and passes a title text with
     * isShowTitlePosition 1 through the arguments.
     */
    public static CommonVpFragment newInstance() {
        CommonVpFragment fragment = new CommonVpFragment();
        FindReadingClubPresenter presenter = new FindReadingClubPresenter(fragment);
        fragment.setPresenter(presenter);

        Bundle bundle = new Bundle();
        bundle.putString("showTitleText", "发现读书会");
        bundle.putInt("isShowTitlePosition", 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parses the settings response body into a NetInfo whose data is a ReaderClubConfig.
     */
    private NetInfo parseSetting(String text) {
        return JSONObject.parseObject(text, new TypeReference<NetInfo<ReaderClubConfig>>() {});
    }

    /**
     * Applies a committed list [tag, grade, sort]. The tag's index in the config's tags is also
     * its page index, since channelPages was built in that order. Every page with a live fragment
     * gets the new grade and sort filter and has its loaded flag cleared; pages without a fragment
     * pick up the new values later through initFragment, which reads selectedGrade and
     * selectedSort.
     */
    private void applySelection(int position, View view, Object data) {
        List        res      = (List)data;
        JSONObject  tag      = (JSONObject)res.get(0);
        selectedGrade = (JSONObject)res.get(1);
        selectedSort = (JSONObject)res.get(2);

        // 同时筛选tag
        int index = config.getTags().indexOf(tag);
        // Same list as the field; the local name shadows it.
        List channelPages = getChannelPage();
        for (int i = 0; i < channelPages.size(); i ++) {
            ChannelPage channelPage = (ChannelPage)channelPages.get(i);
            if (channelPage != null && channelPage.mFragmentClient != null &&
                channelPage.mFragmentClient.getFragment() != null) {
                // This cast holds because initFragment gives every page a ReadingClubPresenter.
                ReadingClubPresenter presenter = (ReadingClubPresenter)channelPage.mFragmentClient.getFragment().getPresenter();
                // A config without grades or sorts leaves no choice; the defaults of initFragment
                // stand in for it.
                presenter.setFilter(selectedGrade != null ? selectedGrade.getIntValue("grade") : 1,
                selectedSort != null ? selectedSort.getString("value") : "all");
                presenter.setLoaded(false);
            }

        }

        // Example: with page 0 shown and the third tag chosen, index is 2 and the pager jumps
        // there without animation, which fires onPageSelected; if the chosen tag is already shown,
        // no page change would occur, so its presenter is refreshed directly.
        if (index != getView().getTbViewPager().getViewPager().getCurrentItem()) {
            getView().getTbViewPager().getViewPager().setCurrentItem(index, false);
        } else {
            ((ReadingClubPresenter)((ChannelPage)channelPages.get(index)).mFragmentClient.getFragment().getPresenter()).onRefresh();
        }
    }

    /**
     * Requests the reading settings; the parser given to build turns the body into a NetInfo, and
     * the listener fills config and the tab list.
     */
    private void fetchSetting() {
        new Fetcher.Build()
        .setOnFetchListener(new Fetcher.OnFetchFinishListener() {

            // Defaults grade and sort to their first entries and flags them so the dialog opens on
            // them; the first tag becomes current without a flag, which setData or onPageSelected
            // sets later.
            public void showData(NetInfo netInfo, boolean cache) {
                config = (ReaderClubConfig)netInfo.getData();

                List<JSONObject> grades = config.getGrades();
                if (grades != null && !grades.isEmpty()) {
                    selectedGrade = grades.get(0);
                    selectedGrade.put("selected", true);
                }

                List<JSONObject> sorts = config.getSorts();
                if (sorts != null && !sorts.isEmpty()) {
                    selectedSort = sorts.get(0);
                    selectedSort.put("selected", true);
                }

                // 构建tag栏
                channelPages.clear();

                // channelPages is cleared first so that a repeated delivery replaces the tabs
                // instead of appending to them. Each page carries the tag name, the fixed value
                // "3" and the tag id.
                List<JSONObject> tags = config.getTags();
                for (JSONObject js : tags) {
                    channelPages.add(new ChannelPage(js.getString("name"), "3", js.getInteger("id").intValue()));
                }
                selectedTag = tags.get(0);

                // Runs only after channelPages, selectedGrade and selectedSort are set, since
                // pages built through initFragment read them.
                getView().getTbViewPager().getViewPager().getAdapter()
                    .notifyDataSetChanged();
            }

            // A failed settings request shows the error and closes the screen, since no tabs can
            // be built without a config.
            @Override
            public void showError(int responseCode, String error) {
                PluginRely.showToast(error);
                getView().finish();
            }

            @Override
            public void showView(Object data, boolean isCache) {
                showData((NetInfo)data, isCache);
            }
        }).build(text -> parseSetting(text))
        .fetch(UrlManager.getBasePath() + "/api/front/reading/setting");
    }

    /**
     * Opens only once the settings have loaded and the view is attached; each call builds a new
     * dialog and view, seeded from the shared config.
     */
    private void showSettingDialog() {
        if (config == null) return;
        if (getView() == null) return;
        if (getView().getContext() == null) return;

        BottomSlidDialog dialog = new BottomSlidDialog(getView().getContext()) {

            @Override
            public int dialogHeight() {
                // Height is the display height minus the top offset; for example, a 1920 px
                // display with a 200 px offset gives 1720 px.
                return Device.DisplayHeight() - getView()
                        .getResources().getDimensionPixelSize(Dimens.dialog_top_offset);
            }
        };

        SettingDialogView settingView = new SettingDialogView(getView().getContext(), dialog);
        settingView.setData(config);
        settingView.setOnCommitClickListener((pos, view, data) -> applySelection(pos, view, data));

        dialog.setContentView(settingView);
        dialog.show();
    }

    public List getChannelPage() {
        return channelPages;
    }

    /**
     * Builds the list fragment for one page. Its presenter gets the page's channelId as an int,
     * and the arguments carry the search path, the page's tag id and the current sort and grade,
     * which default to "all" and 1 when the config had none.
     */
    public BaseFragment initFragment(int position, Bundle defaultBundle) {
        ChannelPage channelPage = (ChannelPage)getChannelPage().get(position);
        CommonListFragment channelFragment = new CommonListFragment();
        ReadingClubPresenter channelPresenter = new ReadingClubPresenter(channelFragment,
        Integer.parseInt(channelPage.channelId));
        channelFragment.setPresenter(channelPresenter);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", false);
        bundle.putString("path", "/api/front/reading/search");
        bundle.putInt("tagId", channelPage.type2);
        bundle.putString("sort", selectedSort != null ? selectedSort.getString("value") : "all");
        bundle.putInt("grade", selectedGrade != null ? selectedGrade.getIntValue("grade") : 1);
        channelFragment.setArguments(bundle);
        return channelFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run again each time the screen returns to the front; the flag limits the
        // fetch to the first run.
        if (!loaded) {
            loaded = true;
            fetchSetting();
        }
    }

    /**
     * Adds a settings icon that opens the dialog to the pager's title menu, and tracks page
     * changes to move the tags' "selected" flag.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedBundle) {
        super.onViewCreated(rootView, savedBundle);

        FrameLayout menuRoot = getView().getTbViewPager().getMenuRoot();
        menuRoot.setVisibility(View.VISIBLE);

        IconView iconView = new IconView(rootView.getContext());
        iconView.setText(rootView.getResources().getString(Strings.icon_setting));
        iconView.setTextSize(22f);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextColor(ContextCompat.getColor(rootView.getContext(), Colors.p700));
        // Padding on the sides only; the icon fills the menu's height.
        int hSpacing = rootView.getResources().getDimensionPixelSize(Dimens.menu_item_padding);
        iconView.setPadding(hSpacing, 0, hSpacing, 0);
        menuRoot.addView(iconView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });

        getView().getTbViewPager().getViewPager().setBackgroundColor(ContextCompat.getColor(rootView.getContext(), Colors.p50));

        getView().getTbViewPager().getViewPager().
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Clears the flag on the previously current tag and sets it on the tag at the new
            // position, so the next dialog opens on the tag being shown.
            @Override
            public void onPageSelected(int position) {
                if (selectedTag != null) {
                    selectedTag.put("selected", false);
                }
                selectedTag = config.getTags().get(position);
                if (selectedTag != null) {
                    selectedTag.put("selected", true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * Forwards an activity result to the fragment of the page currently shown, if there are pages
     * and that page's fragment exists.
     */
    public void result(int requestCode, int resultCode, Intent data) {
        if (!channelPages.isEmpty()) {
            ChannelPage channelPage = (ChannelPage)channelPages.get(
            getView().getTbViewPager().getViewPager().getCurrentItem());
            if (channelPage != null && channelPage.mFragmentClient != null &&
                channelPage.mFragmentClient.getFragment() != null) {
                channelPage.mFragmentClient.getFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
