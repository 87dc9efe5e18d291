/*
 * Drives a reading club search screen that has two modes: an idle view of search history above hot
 * clubs, and keyword search results. fetchHistory runs when the view is created, puts the history
 * list at the head of mixedItems, and then chains into fetchHot(1), whose pages are appended after
 * it. fetchKeyword pages go into keywordClubs, which is shown on its own. searchMode records which
 * request is running, so canUpdate can keep a response from the other mode off the screen, and
 * releaseMode copies the finished mode into tab. loadMore, refresh and onActivityResult use tab to
 * pick a list. The fragment sets clickedIndex or pendingRefresh before it opens a club page.
 */
package group13;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.fetcher.Search;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.readingClub.search.SearchFragment;
import com.selmero.reader.model.bean.HistoryInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.mvp.FragmentPresenter;

import java.util.ArrayList;
import java.util.List;

public class ClubSearchPresenter extends FragmentPresenter<SearchFragment> {
    /**
     * Null when there is no history. Otherwise this same list object is the entry placed in
     * mixedItems as the history row.
     */
    private List<HistoryInfo> history;
    /**
     * Both page counters are overwritten with the server's reported current page on each response.
     */
    private int hotPage = 1;
    private int keywordPage = 1;
    private int pageSize = 10;
    // 0: idle, 1: history and hot clubs, 2: keyword search
    private int searchMode = 0;
    /**
     * The mode of the last request that finished, either 1 or 2, and 0 until one finishes. It
     * decides which list loadMore, refresh and onActivityResult act on.
     */
    private int tab = 0;
    /**
     * Index into keywordClubs of the club page that was opened, or -1 when no club page is
     * pending.
     */
    private int clickedIndex = -1;
    /**
     * Only compared with -1. Any other value makes the next club page result reload the hot list.
     */
    private int pendingRefresh = -1;

    /**
     * Holds the history list at index 0 when there is one, followed by the hot clubs. This is the
     * list handed to showSearchData.
     */
    private final List<Object> mixedItems = new ArrayList<>();
    private List<ReaderClubItemBean> hotClubs = new ArrayList<>();
    private List<ReaderClubItemBean> keywordClubs = new ArrayList<>();

    private final PageParams<JSONObject> hotParams;
    private final JSONObject hotJson;
    private final Fetcher<NetInfo<NetPagerInfo<ReaderClubItemBean>>> hotFetcher;

    private final PageParams<JSONObject> keywordParams;
    private final JSONObject keywordJson;
    private final Fetcher<NetInfo<NetPagerInfo<ReaderClubItemBean>>> keywordFetcher;

    public ClubSearchPresenter(SearchFragment fragment) {
        super(fragment);
        hotParams = new PageParams<>();
        hotParams.setCurrent(hotPage);
        hotParams.setSize(pageSize);
        hotJson = new JSONObject();
        hotParams.setModel(hotJson);
        // The hot list asks for grade 1 sorted by "hot", while the keyword request keeps grade 1
        // but sorts by "all".
        hotJson.put("grade", 1);
        hotJson.put("sort", "hot");
        hotFetcher = new Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<ReaderClubItemBean>> result, boolean isCache) {
                        if (result.getData() == null) {
                            if (canUpdate(1)) {
                                getView().setNoMoreData(true);
                                // The empty state appears only when neither hot clubs nor history
                                // are left to show.
                                if ((hotClubs == null || hotClubs.isEmpty()) && history == null) {
                                    getView().showEmptyState();
                                }
                                releaseMode(1);
                            }
                            return;
                        }
                        NetPagerInfo<ReaderClubItemBean> pageData = result.getData();
                        hotPage = pageData.getCurrent();
                        // The first page replaces earlier hot entries. They are taken out of
                        // mixedItems before hotClubs is cleared, so the history row at the head
                        // survives.
                        if (hotPage == 1) {
                            if (canUpdate(1)) {
                                getView().setNoMoreData(false);
                            }
                            mixedItems.removeAll(hotClubs);
                            hotClubs.clear();
                        }
                        List<ReaderClubItemBean> records = pageData.getRecords();
                        // A page shorter than pageSize, or no record list, is the last one.
                        if ((records == null || records.size() < pageSize) && canUpdate(1)) {
                            getView().setNoMoreData(true);
                        }
                        if (records != null && records.size() > 0) {
                            if (hotPage == 1) {
                                // Only the first record of the first page carries the section
                                // title, so the heading appears once above the hot list.
                                records.get(0).setShowTitle(true);
                            }
                            // Records are kept even when a keyword search blocks the view update,
                            // so the hot list stays complete for later use.
                            hotClubs.addAll(records);
                        }
                        if (canUpdate(1)) {
                            // The hot entries shown so far are replaced by all hot clubs, so
                            // earlier pages are not listed twice.
                            mixedItems.removeAll(hotClubs);
                            mixedItems.addAll(hotClubs);
                            getView().showSearchData(mixedItems, false);
                            releaseMode(1);
                        }
                    }

                    @Override
                    public void showError(int code, String message) {
                        if (canUpdate(1)) {
                            getView().setNoMoreData(true);
                            if ((hotClubs == null || hotClubs.isEmpty()) && history == null) {
                                getView().showNetworkError();
                            }
                            releaseMode(1);
                        }
                    }
                })
                .build(this::parseHotResult);

        keywordParams = new PageParams<>();
        keywordParams.setCurrent(hotPage);
        keywordParams.setSize(pageSize);
        keywordJson = new JSONObject();
        keywordParams.setModel(keywordJson);
        keywordJson.put("grade", 1);
        keywordJson.put("sort", "all");
        keywordFetcher = new Fetcher.Build<NetInfo<NetPagerInfo<ReaderClubItemBean>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<ReaderClubItemBean>> result, boolean isCache) {
                        if (result.getData() == null) {
                            if (canUpdate(2)) {
                                getView().setNoMoreData(true);
                                if (keywordClubs == null || keywordClubs.isEmpty()) {
                                    getView().showEmptyState();
                                }
                                releaseMode(2);
                            }
                            return;
                        }
                        NetPagerInfo<ReaderClubItemBean> pageData = result.getData();
                        keywordPage = pageData.getCurrent();
                        // A first page resets the results and the no-more flag before the new
                        // records are added.
                        if (keywordPage == 1) {
                            getView().setNoMoreData(false);
                            keywordClubs.clear();
                        }
                        List<ReaderClubItemBean> records = pageData.getRecords();
                        if (records == null || records.size() < pageSize) {
                            if (canUpdate(2)) {
                                getView().setNoMoreData(true);
                            }
                        }
                        if (records != null && records.size() > 0) {
                            keywordClubs.addAll(records);
                        }
                        if (canUpdate(2)) {
                            // Keyword results are shown from keywordClubs rather than mixedItems,
                            // so they take the place of the history and hot list on screen.
                            if (keywordClubs.isEmpty()) {
                                getView().showEmptyState();
                            } else {
                                getView().showResults(keywordClubs, false);
                            }
                            releaseMode(2);
                        }
                    }

                    @Override
                    public void showError(int code, String message) {
                        if (canUpdate(2)) {
                            getView().setNoMoreData(true);
                            // A failed first page of a new search shows the error even over the
                            // clubs of an earlier one, so it can be retried.
                            if (keywordClubs == null || keywordClubs.isEmpty() || keywordParams.getCurrent() == 1) {
                                getView().showNetworkError();
                            }
                            releaseMode(2);
                        }
                    }
                })
                .build(this::parseKeywordResult);
    }

    private NetInfo<NetPagerInfo<ReaderClubItemBean>> parseHotResult(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
        });
    }

    private NetInfo<NetPagerInfo<ReaderClubItemBean>> parseKeywordResult(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {
        });
    }

    // A response may update the view unless the other search mode is running
    private boolean canUpdate(int mode) {
        // For example, while searchMode is 1 a keyword response (2) is refused and a hot or
        // history response (1) is allowed. In mode 0 every response may update the view.
        if (searchMode == 1) {
            return mode != 2;
        }
        if (searchMode == 2) {
            return mode != 1;
        }
        return true;
    }

    /**
     * The mode is cleared only if it is still the current one. For example, a hot response that
     * ends after a keyword search has started leaves searchMode at 2 and tab unchanged.
     */
    private void releaseMode(int mode) {
        if (searchMode == mode) {
            searchMode = 0;
            this.tab = mode;
        }
    }

    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // 555 is the request code that club rows attach when they open a club page.
        if (reqCode == 555) {
            // A pending refresh takes priority. It reloads the hot list from page 1 whatever the
            // result code is, and it leaves clickedIndex untouched.
            if (pendingRefresh != -1) {
                fetchHot(1);
                pendingRefresh = -1;
                return;
            }
            if (clickedIndex == -1) return;
            // RESULT_OK is handled as leaving the club. In the keyword tab the row is marked not
            // joined and its count drops by one, for example from 12 to 11. In the hot tab the
            // whole hot list reloads.
            if (resCode == Activity.RESULT_OK) {
                if (tab == 1) {
                    fetchHot(1);
                } else if (tab == 2) {
                    keywordClubs.get(clickedIndex).setJoin(false);
                    ReaderClubInfo club = keywordClubs.get(clickedIndex);
                    keywordClubs.get(clickedIndex).setUserNumber(club.getUserNumber() - 1);
                    getView().refreshItem(clickedIndex);
                }
                // The clicked row is redrawn after either tab's handling.
                getView().refreshItem(clickedIndex);
            } else if (resCode == 432) {
                if (tab == 1) {
                    fetchHot(1);
                } else if (tab == 2) {
                    keywordClubs.get(clickedIndex).setJoin(true);
                    ReaderClubInfo club = keywordClubs.get(clickedIndex);
                    keywordClubs.get(clickedIndex).setUserNumber(club.getUserNumber() + 1);
                    getView().refreshItem(clickedIndex);
                }
            }
            // Reset so that later results with no new click are ignored.
            clickedIndex = -1;
        }
    }

    public void setPendingRefresh(int pos) {
        pendingRefresh = pos;
    }

    public void setClickedIndex(int index) {
        clickedIndex = index;
    }

    public boolean isHistoryItem(int i) {
        // An empty list reports false without indexing. Otherwise the entry's type identifies the
        // history row.
        return !mixedItems.isEmpty() && mixedItems.get(i) instanceof List;
    }

    public void fetchHistory() {
        // The mode is set before the list is rebuilt, so keyword responses still in flight cannot
        // draw over it. Hot entries are reloaded after the history.
        searchMode = 1;
        mixedItems.clear();
        PageParams<JSONObject> params = new PageParams<>();
        params.setSize(20);
        params.setCurrent(1);
        JSONObject json = new JSONObject();
        // clearHistory sends the same searchType value, so both calls act on the same history.
        json.put("searchType", "20");
        params.setModel(json);
        Search.SearchHistoryFetcher fetcher = new Fetcher.Build<NetInfo<NetPagerInfo<HistoryInfo>>>()
                .setJsonParams(JSONObject.toJSONString(params))
                .setDefHeadContent()
                .setPostParamsType(0)
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<HistoryInfo>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<HistoryInfo>> result, boolean isCache) {
                        NetPagerInfo<HistoryInfo> pageData = result.getData();
                        if (pageData == null || pageData.getRecords() == null || pageData.getRecords().size() <= 0) {
                            history = null;
                            // If a keyword search has taken over, this returns before fetchHot, so
                            // the hot list is not reloaded in that case.
                            if (!canUpdate(1)) return;
                            getView().showEmptyState();
                        } else {
                            history = pageData.getRecords();
                            // The whole history list is inserted as a single entry at index 0, and
                            // SearchAdapter turns it into one history row.
                            mixedItems.add(0, history);
                            if (!canUpdate(1)) return;
                            getView().showSearchData(mixedItems, false);
                        }
                        // Hot clubs are fetched only after the history answer, so they always
                        // follow the history row in mixedItems.
                        fetchHot(1);
                    }

                    @Override
                    public void showError(int code, String message) {
                        // On failure the error is shown and the hot list is still requested, but
                        // only while no keyword search is running.
                        if (canUpdate(1)) {
                            getView().showNetworkError();
                            fetchHot(1);
                        }
                    }
                }).build(Search.SearchHistoryFetcher.class);
        fetcher.fetcher();
    }

    public void clearHistory() {
        Search.DeleteHistoryFetcher fetcher = new Fetcher.Build<NetInfo<Boolean>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("searchType", "20")
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> result, boolean isCache) {
                        history = null;
                        // Relies on the history row being at index 0, where fetchHistory puts it.
                        mixedItems.remove(0);
                        getView().showSearchData(mixedItems, false);
                    }

                    @Override
                    public void showError(int code, String message) {
                        PluginRely.showToast(message);
                    }
                }).build(Search.DeleteHistoryFetcher.class);
        fetcher.fetcher();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the initial idle view, history first and then hot clubs.
        fetchHistory();
    }

    public boolean isHistoryTab() {
        return tab == 1;
    }

    public void loadMore() {
        // Does nothing while tab is 0, that is, before any request has finished.
        if (tab == 1) {
            fetchHot(hotPage + 1);
        }
        if (tab == 2) {
            // Null keeps the current keyword, and the page follows the last one the server
            // reported.
            fetchKeyword(null, keywordPage + 1);
        }
    }

    public void refresh() {
        if (tab == 1) {
            fetchHistory();
        }
        if (tab == 2) {
            // Passing null keeps the last keyword, so a refresh repeats the same search from its
            // first page, which replaces the clubs listed.
            fetchKeyword(null, 1);
        }
    }

    public void fetchKeyword(String keyword, int page) {
        // Taking mode 2 at once keeps history and hot responses that arrive later from touching
        // the view.
        searchMode = 2;
        if (keyword != null) {
            // The keyword is stored in the shared request model and reused by later pages and
            // refreshes.
            keywordJson.put("keyword", keyword);
        }
        keywordParams.setCurrent(page);
        // The body is regenerated on the fetcher's builder before every post, so it carries the
        // current page and keyword.
        keywordFetcher.build.setJsonParams(JSONObject.toJSONString(keywordParams));
        keywordFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/search");
    }

    public void fetchHot(int page) {
        // Hot and keyword requests post to the same search endpoint. They differ only in the model
        // fields set in the constructor and in the keyword.
        searchMode = 1;
        hotParams.setCurrent(page);
        hotFetcher.build.setJsonParams(JSONObject.toJSONString(hotParams));
        hotFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/search");
    }
}
