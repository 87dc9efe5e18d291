/*
 * Drives a paged list of one reading club's book lists inside a shared list screen. Row taps open
 * the detail, pin, edit or delete actions, and a floating button opens the create page. onCreate
 * puts the club id from the arguments into pageParams, and the first onStart calls onRefresh.
 * requestData writes the page index into pageParams, sets it as the JSON body on dyBuild and posts
 * through dyFetcher. The fetch listener merges the returned records into infos, which backs
 * getItemCount and onBindViewHolder. Pin and delete post their own one-off requests and reload
 * from page 1 on success; edit and create pass request code 777, which result answers with a
 * refresh.
 */
package com.selmero.reader.group.readingClub.mangaer;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.dynamic.hodler.ViewHolder4;
import com.selmero.reader.model.bean.BookListInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ManagerBookListPresenter extends CommonListPresenter implements View.OnClickListener {
    /**
     * Kept as a field because requestData replaces its JSON params before every fetch through
     * dyFetcher, which is built from it once in the constructor.
     */
    private Fetcher.Build<NetInfo<NetPagerInfo<BookListInfo>>> dyBuild;
    private Fetcher<NetInfo<NetPagerInfo<BookListInfo>>> dyFetcher;
    private String id;
    /**
     * Guards onStart so the automatic first load happens once; later reloads come from explicit
     * onRefresh calls.
     */
    private boolean isLoadData = false;
    /**
     * Rows backing the adapter. They are cleared only when a page-1 response arrives, so old rows
     * stay on screen while a refresh is in flight.
     */
    private final List<BookListInfo> infos = new ArrayList<>();
    //请求获取书单当前页码
    private int current_pager = 1;
    /**
     * Sent as the page size and also used as the end-of-list test: a page shorter than this marks
     * no more data.
     */
    private final int pager_size = 20;
    //请求获取书单分页参数
    private final PageParams<JSONObject> pageParams = new PageParams<>();

    public ManagerBookListPresenter(CommonListFragment commonListFragment) {
        super(commonListFragment);

        dyBuild = new Fetcher.Build<NetInfo<NetPagerInfo<BookListInfo>>>()
                .setCacheType(CacheMode.NET_ONLY)//不缓存POST数据
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<BookListInfo>>>() {
                    @Override
                    public void showView(final NetInfo<NetPagerInfo<BookListInfo>> data, boolean isCache) {
                        // A response without data is treated as the end of the list; the empty
                        // state appears only on page 1, otherwise the rows already loaded stay
                        // visible.
                        if (data.getData() == null) {
                            getView().getSuperRecycleView().setIsNoMoreData(true);
                            if (current_pager == 1) {
                                getView().showNoData();
                            } else {
                                getView().showSuccess();
                            }
                            return;
                        }
                        NetPagerInfo<BookListInfo> books = data.getData();
                        // Taken from the server's answer rather than the requested index, so the
                        // next onLoadMore asks for the page after the one actually returned.
                        current_pager = books.getCurrent();
                        if (current_pager == 1)
                            infos.clear();
                        List<BookListInfo> records = books.getRecords();
                        // For example, 20 records on page 2 leave load-more enabled, while 7
                        // records or a null list disable it.
                        if (records == null || records.size() < pager_size) {
                            getView().getSuperRecycleView().setIsNoMoreData(true);
                        }
                        if (records != null && records.size() > 0)
                            infos.addAll(records);
                        getView().getSuperRecycleView().notifyMoreFinishAll(true);
                        // Page 1 with no rows shows the empty view; a short later page still shows
                        // success with the earlier rows.
                        if (current_pager == 1 && infos.size() == 0) {
                            getView().showNoData();
                        } else {
                            getView().showSuccess();
                        }
                    }

                    // Reads the requested page from pageParams, because current_pager only changes
                    // on success and may still hold the previous page.
                    public void showError(int code, String errorMsg) {
                        // A failed later page keeps the rows and only ends the load-more state.
                        if (pageParams.getCurrent() == 1) {
                            getView().showError();
                        } else {
                            getView().getSuperRecycleView().notifyMoreFinishAll(true);
                        }
                    }
                });
        dyFetcher = dyBuild.build(jsonString -> JSONObject.parseObject(jsonString, new TypeReference<NetInfo<NetPagerInfo<BookListInfo>>>() {
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, id stays null and pageParams gets no model or size, but requests are
        // still sent.
        Bundle arguments = getView().getArguments();
        if (arguments != null) {
            id = arguments.getString("id");
            //设置model
            JSONObject object = new JSONObject();
            object.put("id", id);
            pageParams.setModel(object);
            pageParams.setSize(pager_size);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times while the screen comes and goes; the flag is set after the
        // first onRefresh.
        if (!isLoadData) {
            onRefresh();
            isLoadData = true;
        }
    }

    private void requestData(int pagerIndex) {
        // Only a first-page request resets the no-more flag and shows the full loading view;
        // load-more requests keep the list visible.
        if (pagerIndex == 1) {
            getView().getSuperRecycleView().setIsNoMoreData(false);
            getView().showLoading();
        }
        //设置当前页码
        pageParams.setCurrent(pagerIndex);
        //设置入参
        dyBuild.setJsonParams(JSONObject.toJSONString(pageParams));
        //拉取书单列表
        dyFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/findBookList");
    }

    /**
     * Resets the counter before requesting page 1; infos itself is replaced only when that
     * response arrives.
     */
    public void onRefresh() {
        current_pager = 1;
        requestData(current_pager);
    }

    /**
     * After page 2 succeeds, current_pager is 2 and this asks for 3; if that fails the counter is
     * unchanged, so the next attempt asks for 3 again.
     */
    public void onLoadMore() {
        requestData(current_pager + 1);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The presenter is handed to the holder; onClick expects clicked views to carry Integer
        // type and position tags under the dynamic item ids.
        return ViewHolder4.getHolder(parent.getContext(), this);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Background colour and list padding are applied for any root type; only a FrameLayout
        // root also gets the create button.
        rootView.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.app_theme_color));
        Log.e("测试rootView", rootView.getClass().getSimpleName());
        int px = getView().getResources().getDimensionPixelSize(R.dimen.dp_12);
        getView().getSuperRecycleView().setPadding(px, px, px, px);
        // The button is placed with FrameLayout.LayoutParams gravity, so other root layouts get no
        // create button.
        if (!(rootView instanceof FrameLayout))
            return;

        FrameLayout releaseBt = new FrameLayout(rootView.getContext());
        IconView iconView = new IconView(rootView.getContext());
        iconView.setText(getView().getResources().getString(R.string.icon_import));
        iconView.setTextSize(18f);
        iconView.setTextColor(ContextCompat.getColor(getView().getContext(), R.color.app_theme_select_color_bg_text_color));
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER;
        releaseBt.addView(iconView, iconParams);
        // Oval background in the highlight colour at alpha 128, roughly half transparent.
        releaseBt.setBackground(ViewUtil.ovalDrawable(ViewUtil.alphaColor(PluginRely.getHighlightColor(), 128)));

        int size = getView().getResources().getDimensionPixelSize(R.dimen.dp_56);
        int margin = getView().getResources().getDimensionPixelSize(R.dimen.dp_8);
        int bottomMargin = getView().getResources().getDimensionPixelSize(R.dimen.dp_88);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(size, size);
        // A 56dp square pinned to the bottom-end corner, 8dp from the right and 88dp from the
        // bottom.
        buttonParams.gravity = Gravity.END | Gravity.BOTTOM;
        buttonParams.rightMargin = margin;
        buttonParams.bottomMargin = bottomMargin;
        ((FrameLayout) rootView).addView(releaseBt, buttonParams);
        releaseBt.setVisibility(View.VISIBLE);
        releaseBt.setOnClickListener(v -> {
            createBookList();
        });
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder4) holder).bindView(infos.get(position), position, true);
    }

    public int getItemCount() {
        return infos.size();
    }

    @Override
    public void onClick(View v) {
        //获取tag
        Object objectTag = v.getTag(R.id.dynamic_item_type);
        // Views without an Integer type tag are ignored, so unrelated clicks routed here do
        // nothing.
        if (!(objectTag instanceof Integer))
            return;
        //类型
        int type = (int) objectTag;
        //位置
        int cardPosition = (int) v.getTag(R.id.dynamic_item_position);
        //获取当前书单
        BookListInfo bookList = infos.get(cardPosition);
        switch (type) {
            case DynamicFragment.clickType_item://书单详情
                bookListDetails(bookList);
                break;
            case DynamicFragment.clickType_book_list_top://置顶
                // Pinning the first row is skipped, since it already sits at the top of the list.
                if (cardPosition != 0) {
                    topping(bookList);
                }
                break;
            case DynamicFragment.clickType_book_list_edit://编辑
                gotoEdit(bookList);
                break;
            case DynamicFragment.clickType_book_list_delete://删除
                delete(bookList);
                break;

        }
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            // Resolved once when the decoration is created and reused for every item as a 12dp gap
            // below it.
            int dp12 = getView().getContext().getResources().getDimensionPixelSize(R.dimen.dp_12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = this.dp12;
            }
        };
    }

    public void result(int requestCode, int resultCode, Intent data) {
        // 777 matches the request code set by gotoEdit and createBookList; the result code and
        // data are not checked, so any return from those pages reloads page 1.
        if (requestCode == 777) {
            onRefresh();
        }
    }

    private void bookListDetails(BookListInfo bookListInfo) {
        Intent intent = new Intent();
        // The detail page gets no request code, so coming back from it does not refresh the list.
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/party/booklist?id=" + bookListInfo.getId() + "&wx=true");
        intent.putExtra("carryTitle", false);
        intent.putExtra("isShowTitle", false);
        intent.putExtra("newActivity", true);
        PluginRely.jump(8, intent);
    }

    private void gotoEdit(BookListInfo bookListInfo) {
        Intent intent = new Intent();
        // The edit page URL carries both the club id and the list id, and request code 777 makes
        // result refresh on return.
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/party/cBook?partyId=" + id + "&id=" + bookListInfo.getId() + "&wx=true");
        intent.putExtra("carryTitle", false);
        intent.putExtra("isShowTitle", false);
        intent.putExtra("newActivity", true);
        intent.putExtra("requestCode", 777);
        PluginRely.jump(8, intent);
    }

    private void createBookList() {
        Intent intent = new Intent();
        // Same page as editing but with type=add and no list id.
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/party/cBook?partyId=" + id + "&type=add&wx=true");
        intent.putExtra("carryTitle", false);
        intent.putExtra("isShowTitle", false);
        intent.putExtra("newActivity", true);
        intent.putExtra("requestCode", 777);
        PluginRely.jump(8, intent);
    }

    private void delete(BookListInfo bookListInfo) {
        // A null item returns before any dialog is shown.
        if (bookListInfo == null)
            return;
        getView().showProgressDialog("删除中...");
        JSONObject object = new JSONObject();
        object.put("listId", bookListInfo.getId());
        object.put("partyId", id);
        // One-off request; success hides the dialog and reloads from page 1 without reading the
        // returned Boolean, while failure shows the server message and leaves the list as it was.
        new Fetcher.Build<NetInfo<Boolean>>()
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        getView().hideProgressDialog();
                        onRefresh();
                    }

                    public void showError(int code, String errorMsg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(errorMsg);
                    }
                })
                .build(jsonString -> JSONObject.parseObject(jsonString, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/bookList/remove");
    }

    private void topping(BookListInfo bookListInfo) {
        if (bookListInfo == null)
            return;
        getView().showProgressDialog("置顶中...");
        JSONObject object = new JSONObject();
        object.put("listId", bookListInfo.getId());
        object.put("partyId", id);
        // Same flow as delete, against the topping endpoint; the refresh reloads the list in its
        // new order.
        new Fetcher.Build<NetInfo<Boolean>>()
                .setDefHeadContent()
                .setJsonParams(object.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        getView().hideProgressDialog();
                        onRefresh();
                    }

                    public void showError(int code, String errorMsg) {
                        getView().hideProgressDialog();
                        PluginRely.showToast(errorMsg);
                    }
                })
                .build(jsonString -> JSONObject.parseObject(jsonString, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/reading/bookList/topping");
    }
}
