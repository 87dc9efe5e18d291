/*
 * Aliases view ids from the plugin's R class under different names, so a layout change has to be
 * checked against the target name, not the alias.
 */
package group1;

import com.selmero.reader.group.R;

public final class Ids {
    public static final int fl_close = R.id.bt_close;
    public static final int fl_divider = R.id.view_close;
    public static final int tv_tag_title = R.id.item1_title;
    public static final int cgl_tag = R.id.item1_content_root;
    public static final int tv_grade_title = R.id.item2_title;
    public static final int cgl_grade = R.id.item2_content_root;
    public static final int tv_sort_title = R.id.item3_title;
    public static final int cgl_sort = R.id.item3_content_root;
    public static final int ll_switch = R.id.item4_root;
    public static final int tv_switch_label = R.id.item4_title;
    public static final int sw_switch = R.id.item4_switch;
    public static final int tv_commit = R.id.bt_commit;

    /**
     * The billboard tests find the pager by R.id.tb_vp directly, so changing this alias alone does
     * not move them.
     */
    public static final int billboardTitleBar = R.id.title_bar;
    public static final int billboardPager = R.id.tb_vp;

    /**
     * ClubSearchTest looks these views up by their R names (search_input, search_clear,
     * recyclerView), which are the ids these aliases hold.
     */
    public static final int searchInput = R.id.search_input;
    public static final int searchClear = R.id.search_clear;
    public static final int searchCancel = R.id.search_cancel;
    public static final int swipeRefreshLayout = R.id.dy_refresh_layout;
    public static final int recyclerView = R.id.recyclerView;
    public static final int emptyView = R.id.emptyView;

    public static final int tagClickType = R.id.view_click_type;
    public static final int tagKeyword = R.id.view_click_obj;
    public static final int tagViewType = R.id.dynamic_item_type;
    public static final int tagPosition = R.id.dynamic_item_position;
}
