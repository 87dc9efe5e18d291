/*
 * Lists the members of one reading club page by page and lets a tagged control on a row delete
 * that member. onCreate reads the club id from the fragment arguments into the request model. The
 * first onStart triggers a refresh, loadPage posts the page parameters, and the fetch listener
 * merges each response into users and sets the empty, success and no-more-data states. onClick
 * posts the club id and user id to the delete endpoint and reloads from page 1 once it succeeds.
 * users and page are shared by the listener, the adapter methods and loadMore.
 */
package group12;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;

import group3.AuthorHolder;

import java.util.ArrayList;
import java.util.List;

public class ClubMemberPresenter extends CommonListPresenter implements View.OnClickListener {
    /**
     * Rows build up across pages and are cleared only when a page-1 response arrives, so the old
     * rows stay on screen while a refresh is running.
     */
    private final List<AuthorUser> users = new ArrayList<>();
    private String partyId;
    /**
     * Only the first onStart refreshes. Returning to the screen keeps the list that is already
     * loaded.
     */
    private boolean loaded = false;
    /**
     * Holds the page the server reported, not the page that was requested. onLoadMore asks for
     * this value plus one.
     */
    private int page = 1;
    private final int pageSize = 20;
    private final PageParams<JSONObject> pageParams = new PageParams<>();
    /**
     * The builder is kept so loadPage can swap the JSON body before each post while reusing the
     * same fetcher and listener.
     */
    private final Fetcher.Build<NetInfo<NetPagerInfo<AuthorUser>>> builder;
    private final Fetcher<NetInfo<NetPagerInfo<AuthorUser>>> fetcher;

    public ClubMemberPresenter(CommonListFragment fragment) {
        super(fragment);
        pageParams.setSize(pageSize);
        builder = new Fetcher.Build<NetInfo<NetPagerInfo<AuthorUser>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<AuthorUser>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<AuthorUser>> netInfo, boolean isCache) {
                        // A response with no data ends paging. On the first page it shows the
                        // empty state, and on later pages the rows already loaded stay on screen.
                        if (netInfo.getData() == null) {
                            getView().getSuperRecycleView().setIsNoMoreData(true);
                            if (page == 1) {
                                getView().showNoData();
                            } else {
                                getView().showSuccess();
                            }
                            return;
                        }
                        NetPagerInfo<AuthorUser> info = netInfo.getData();
                        // For example, if page 3 was requested and the server returns current 3,
                        // the records are appended and the next load-more asks for page 4.
                        page = info.getCurrent();
                        if (page == 1) {
                            users.clear();
                        }
                        List<AuthorUser> userList = info.getRecords();
                        // A page shorter than pageSize is the last one. For example, 20 records
                        // may have more after them, while 7 records stop further loading.
                        if (userList == null || userList.size() < pageSize) {
                            getView().getSuperRecycleView().setIsNoMoreData(true);
                        }
                        if (userList != null && userList.size() > 0) {
                            users.addAll(userList);
                        }
                        getView().getSuperRecycleView().notifyMoreFinishAll(true);
                        // The empty state is shown only when the first page left no members at
                        // all.
                        if (page == 1 && users.size() == 0) {
                            getView().showNoData();
                        } else {
                            getView().showSuccess();
                        }
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // Any failure shows the error state, on a load-more as well as on the
                        // first page.
                        getView().showError();
                    }
                });
        fetcher = builder.build(this::parseUserPage);
    }

    private NetInfo<NetPagerInfo<AuthorUser>> parseUserPage(String text) {
        return JSONObject.parseObject(text, new TypeReference<NetInfo<NetPagerInfo<AuthorUser>>>() {
        });
    }

    private NetInfo<Boolean> parseDeleteResult(String text) {
        return JSONObject.parseObject(text, new TypeReference<NetInfo<Boolean>>() {
        });
    }

    private void loadPage(int p) {
        // Only a first-page load resets the no-more flag and shows loading, so a load-more keeps
        // the current rows visible.
        if (p == 1) {
            getView().getSuperRecycleView().setIsNoMoreData(false);
            getView().showLoading();
        }
        pageParams.setCurrent(p);
        // The parameters are serialized at call time, so the body carries the page number just set
        // and the club id from onCreate.
        builder.setJsonParams(JSONObject.toJSONString(pageParams));
        fetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/findUsers");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loaded) {
            loaded = true;
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.app_theme_color));
        int p = getView().getResources().getDimensionPixelSize(R.dimen.dp_12);
        getView().getSuperRecycleView().setPadding(p, p, p, p);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(page + 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getView().getArguments();
        if (extras != null) {
            // partyId is reused in every delete request. Without arguments, both it and the
            // request model stay unset.
            partyId = extras.getString("id");
            JSONObject json = new JSONObject();
            json.put("id", partyId);
            pageParams.setModel(json);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Each holder gets this presenter as its click listener, so its delete controls reach
        // onClick.
        return new AuthorHolder(LayoutInflater.from(getView().getContext())
                .inflate(R.layout.dynamic_holder6_layout, null, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((AuthorHolder) holder).bindData(users.get(pos), getItemCount() - 1, pos, true);
    }

    @Override
    public void onClick(View view) {
        // Clicks without an Integer type tag are ignored, so only views the holder has tagged can
        // start a deletion.
        Object typeTag = view.getTag(R.id.dynamic_item_type);
        if (!(typeTag instanceof Integer)) return;
        getView().showProgressDialog("删除中...");
        // This relies on the holder having also set the position tag, which indexes into users as
        // they were last bound.
        int pos = (int) view.getTag(R.id.dynamic_item_position);
        AuthorUser user = users.get(pos);
        JSONObject json = new JSONObject();
        json.put("partyId", partyId);
        json.put("userId", user.getUserId());
        // Each deletion builds its own one-shot fetcher, separate from the fetcher used for
        // paging.
        Fetcher.Build<NetInfo<Boolean>> builder = new Fetcher.Build<NetInfo<Boolean>>()
                .setDefHeadContent()
                .setJsonParams(json.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> ok, boolean fromCache) {
                        getView().hideProgressDialog();
                        // On success the list reloads from page 1 rather than dropping the row
                        // locally, so the rows and paging come from the server. The Boolean in the
                        // body is not read.
                        onRefresh();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        getView().hideProgressDialog();
                        // On failure the list is left as it is and the server's message is shown.
                        PluginRely.showToast(msg);
                    }
                });
        Fetcher<NetInfo<Boolean>> fetcher = builder.build(this::parseDeleteResult);
        fetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/deleteUsers");
    }
}
