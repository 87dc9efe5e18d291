/*
 * Presents a reading-club search screen. Once the view exists it fetches the user's search
 * history, then pages of hot clubs, and on request pages of keyword results, all posted to one
 * search endpoint with different filters in the body. History, held as one nested list at index 0,
 * and hot items share displayList, while keyword results build up in allResults and go to the view
 * through a separate call. searchMode marks which kind of load is in flight, and canLoad drops
 * callbacks of the other kind. finishLoad records the finished kind in activeMode, which then
 * steers paging, reloading and how a returned activity result updates the list.
 */
package com.selmero.reader.group.readingClub.search;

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
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.mvp.FragmentPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter extends FragmentPresenter<SearchFragment> {
    /**
     * Records from the last history fetch, or null when there were none; the hot callbacks treat
     * null here plus no hot items as an empty screen.
     */
    private List historyRecords;
    /**
     * Last page number the server reported for the hot list and for the keyword search;
     * loadNextPage asks for one more than these.
     */
    private int hotPage = 1;
    private int keywordPage = 1;
    /**
     * Requested page size; a page that returns fewer records than this is taken as the final one.
     */
    private int pageSize = 10;
    /**
     * 0空闲,1热门,2搜索
     */
    private int searchMode=0;
    /**
     * Mode (1 hot, 2 keyword) of the last load that finished while it was current; it stays 0
     * until one does, and while it is 0 loadNextPage and reload do nothing.
     */
    private int activeMode =0;
    /**
     * Row index and join position recorded before an activity is opened with request code 555; -1
     * means none is pending.
     */
    private int pendingItemIndex =-1;
    private int pendingJoinPos =-1;


    /**
     * Rows for the hot tab: the history list as one element at index 0 when history exists, then
     * every hot item loaded so far.
     */
    private final List displayList = new ArrayList<>();
    private List hotResults = new ArrayList();
    /**
     * Keyword results gathered across pages, reset when page 1 arrives.
     */
    private List allResults = new ArrayList();



    /**
     * Request body for the hot list, with page number, size and a filter of grade 1 and sort hot;
     * every hot request reuses it and only the page changes.
     */
    private final PageParams hotParams;
    private final JSONObject hotFilter;
    private final Fetcher hotFetcher;


    public SearchPresenter(SearchFragment view) {
        super(view);
        hotParams = new PageParams();
        hotParams.setCurrent(hotPage);
        hotParams.setSize(pageSize);
        hotFilter = new JSONObject();
        hotParams.setModel(hotFilter);
        hotFilter.put("grade", 1);
        hotFilter.put("sort", "hot");
        // Responses are parsed by parseHotResponse, and showView sends both cached and fresh data
        // through onFetchFinish.
        hotFetcher = new Fetcher.Build()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener() {
                    public void showView(Object data, boolean isCache) {
                        onFetchFinish((NetInfo) data,isCache);
                    }

                    public void onFetchFinish(NetInfo netInfo, boolean isCache) {
                        // With no page data at all, paging ends; the empty view is shown only when
                        // neither hot items nor history exist.
                        if (netInfo.getData() == null) {
                            if (canLoad(1)) {
                                getView().setNoMoreData(true);
                                if ((hotResults == null || hotResults.isEmpty()) && historyRecords == null) {
                                    getView().showEmptyData();
                                }
                                finishLoad(1);
                            }
                        } else {
                            NetPagerInfo pageInfo = (NetPagerInfo) netInfo.getData();
                            // The page number is taken from the response, not the request, so
                            // paging continues from what the server returned.
                            hotPage = pageInfo.getCurrent();
                            if (hotPage == 1) {
                                if (canLoad(1)) {
                                    getView().setNoMoreData(false);
                                }
                                // A first page replaces the hot list; only the old hot items are
                                // taken out of displayList, so the history row at index 0 stays.
                                // This runs even when canLoad would ignore the callback.
                                displayList.removeAll(hotResults);
                                hotResults.clear();
                            }
                            List list = pageInfo.getRecords();
                            // A page shorter than pageSize, or no record list, is the last one.
                            if (list == null || list.size() < pageSize) {
                                if (canLoad(1)) {
                                    getView().setNoMoreData(true);
                                }
                            }

                            if (list != null && list.size() > 0) {
                                // Only the first item of the first page carries the section title.
                                if (hotPage == 1) {
                                    ((ReaderClubItemBean) list.get(0)).setShowTitle(true);
                                }
                                hotResults.addAll(list);
                            }
                            if (canLoad(1)) {
                                // The hot items shown so far are replaced by all of them, so
                                // earlier pages are not listed twice.
                                displayList.removeAll(hotResults);
                                displayList.addAll(hotResults);
                                getView().showResult(displayList, false);
                                finishLoad(1);
                            }
                        }
                    }

                    public void showError(int code, String errorInfo) {
                        if (canLoad(1)) {
                            getView().setNoMoreData(true);
                            if ((hotResults == null || hotResults.isEmpty()) && historyRecords == null) {
                                getView().showNetworkError();
                            }
                            finishLoad(1);
                        }
                    }
                })
                .build(this::parseHotResponse);
        // The keyword request is built the same way with sort all; searchKeyword adds the keyword
        // to allFilter later.
        allParams = new PageParams();
        allParams.setCurrent(keywordPage);
        allParams.setSize(pageSize);
        allFilter = new JSONObject();
        allParams.setModel(allFilter);
        allFilter.put("grade", 1);
        allFilter.put("sort", "all");
        allFetcher = new Fetcher.Build()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener() {
                    public void showView(Object data, boolean isCache) {
                        onFetchFinish((NetInfo) data,isCache);
                    }

                    public void onFetchFinish(NetInfo netInfo, boolean isCache) {
                        if (netInfo.getData() == null) {
                            if (canLoad(2)) {
                                getView().setNoMoreData(true);
                                if (allResults == null || allResults.isEmpty()) {
                                    getView().showEmptyData();
                                }
                                finishLoad(2);
                            }
                        } else {
                            NetPagerInfo pageInfo = (NetPagerInfo) netInfo.getData();
                            keywordPage = pageInfo.getCurrent();
                            if (keywordPage == 1) {
                                // A new first page reopens paging and drops earlier results;
                                // unlike the hot branch, this runs without the canLoad check.
                                getView().setNoMoreData(false);
                                allResults.clear();
                            }
                            List newPage = pageInfo.getRecords();
                            if (newPage == null || newPage.size() < pageSize) {
                                if (canLoad(2)) {
                                    getView().setNoMoreData(true);
                                }
                            }
                            if (newPage != null && newPage.size() > 0) {
                                allResults.addAll(newPage);
                            }
                            if (canLoad(2)) {
                                // Example: page 1 with 10 records shows 10 and keeps paging open;
                                // page 2 with 4 records then shows all 14 and ends paging.
                                if (allResults.isEmpty()) {
                                    getView().showEmptyData();
                                } else {
                                    getView().showFirstResult(allResults, false);
                                }
                                finishLoad(2);
                            }
                        }
                    }

                    public void showError(int code, String errorInfo) {
                        if (canLoad(2)) {
                            getView().setNoMoreData(true);
                            // A failed first page of a new search shows the error even over the
                            // results of an earlier one, so it can be retried.
                            if (allResults == null || allResults.isEmpty() || allParams.getCurrent() == 1) {
                                getView().showNetworkError();
                            }
                            finishLoad(2);
                        }
                    }
                })
                .build(this::parseAllResponse);
    }

    /**
     * Only the load that is current may end it, so a late callback of another mode leaves
     * searchMode and activeMode unchanged.
     */
    private void finishLoad(int mode) {
        if (searchMode == mode) {
            searchMode = 0;
            activeMode = mode;
        }
    }

    /**
     * Both parsers read the body as NetInfo wrapping a NetPagerInfo of ReaderClubItemBean, which
     * is what lets the callbacks cast getData and the records as they do.
     */
    private NetInfo parseHotResponse(String response) {
        return JSONObject.parseObject(response, new TypeReference<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {});
    }

    private NetInfo parseAllResponse(String response) {
        return JSONObject.parseObject(response, new TypeReference<NetInfo<NetPagerInfo<ReaderClubItemBean>>>() {});
    }

    /**
     * 正在加载其他模式时,忽略本模式的回调
     */
    private boolean canLoad(int mode) {
        // Example: while a keyword search runs (searchMode 2), hot callbacks get false; while idle
        // (0), both kinds get true.
        if (searchMode == 1) {
            return mode != 2;
        }
        if (searchMode == 2) {
            return mode != 1;
        }
        return true;
    }



    public void loadHistory() {
        // History counts as hot mode, and displayList is emptied first so the history list can be
        // inserted at index 0.
        searchMode = 1;
        displayList.clear();
        PageParams params = new PageParams();
        params.setSize(20);
        params.setCurrent(1);
        JSONObject jsonObject = new JSONObject();
        params.setModel(jsonObject);
        // Asks for the first 20 history entries of search type 20, the same type deleteHistory
        // clears.
        jsonObject.put("searchType", "20");
        Search.SearchHistoryFetcher fetcher = new Fetcher.Build()
                .setJsonParams(JSONObject.toJSONString(params))
                .setDefHeadContent()
                .setPostParamsType(0)
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener() {
                    public void showView(Object data, boolean isCache) {
                        onFetchFinish((NetInfo) data,isCache);
                    }

                    public void onFetchFinish(NetInfo netInfo, boolean isCache) {
                        NetPagerInfo netPagerInfo = (NetPagerInfo) netInfo.getData();
                        // No history at all, whether a null page, null records or zero records,
                        // clears historyRecords and goes straight to the hot list.
                        if (netPagerInfo == null || netPagerInfo.getRecords() == null || netPagerInfo.getRecords().size() <= 0) {
                            historyRecords = null;
                            // The hot list is requested even without history; loadHotPage keeps
                            // searchMode at 1, so history and hot form one hot load.
                            if(canLoad(1)){
                                getView().showEmptyData();
                                loadHotPage(1);
                            }
                            return;
                        }
                        historyRecords = netPagerInfo.getRecords();
                        // The whole record list goes in as a single element, which is the row
                        // isNestedList reports as nested.
                        displayList.add(0, historyRecords);
                        if(canLoad(1)) {
                            getView().showResult(displayList, false);
                            loadHotPage(1);
                        }
                    }

                    public void showError(int code, String errorInfo) {
                        if(canLoad(1)) {
                            // On a history error the error view is shown and the hot list is still
                            // requested; historyRecords keeps any earlier value.
                            getView().showNetworkError();
                            loadHotPage(1);
                        }
                    }
                })
                .build(Search.SearchHistoryFetcher.class);
        fetcher.fetcher();
    }

    /**
     * Only request code 555 is handled. A pending join position takes precedence over a pending
     * item index, and each is reset to -1 once used.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 555) {
            if (pendingJoinPos != -1) {
                loadHotPage(1);
                pendingJoinPos=-1;
            } else if (pendingItemIndex != -1) {
                if (resultCode == Activity.RESULT_OK) {
                    // In hot mode the list is fetched again from page 1, while in keyword mode the
                    // stored item is changed in place.
                    if (activeMode == 1) {
                        loadHotPage(1);
                    } else if (activeMode == 2) {
                        ((ReaderClubItemBean) allResults.get(pendingItemIndex)).setJoin(false);
                        // RESULT_OK marks the club as left and lowers its member count by one, so
                        // 12 becomes 11; result 432 marks it joined and raises the count, so 12
                        // becomes 13.
                        ReaderClubInfo clubBean = (ReaderClubItemBean) allResults.get(pendingItemIndex);
                        ((ReaderClubItemBean) allResults.get(pendingItemIndex)).setUserNumber(clubBean.getUserNumber() - 1);
                        getView().refreshItem(pendingItemIndex);
                    }
                    // This refresh runs for every RESULT_OK, in any mode.
                    getView().refreshItem(pendingItemIndex);
                } else if (resultCode == 432) {
                    if (activeMode == 1) {
                        loadHotPage(1);
                    } else if (activeMode == 2) {
                        ((ReaderClubItemBean) allResults.get(pendingItemIndex)).setJoin(true);
                        ReaderClubInfo clubBean = (ReaderClubItemBean) allResults.get(pendingItemIndex);
                        ((ReaderClubItemBean) allResults.get(pendingItemIndex)).setUserNumber(clubBean.getUserNumber() + 1);
                        getView().refreshItem(pendingItemIndex);
                    }
                }
                pendingItemIndex=-1;
            }
        }
    }

    /**
     * Clears type 20 search history on the server. On success the first displayList row, where
     * history sits, is removed and the list is drawn again; on failure only a toast with the error
     * text appears.
     */
    public void deleteHistory() {
        Search.DeleteHistoryFetcher deleteHistoryFetcher = new Fetcher.Build()
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("searchType", "20")
                .setOnFetchListener(new Fetcher.OnFetchFinishListener() {
                    public void showView(Object data, boolean isCache) {
                        onFetchFinish((NetInfo) data,isCache);
                    }

                    public void onFetchFinish(NetInfo netInfo, boolean isCache) {
                        historyRecords = null;
                        displayList.remove(0);
                        getView().showResult(displayList, false);
                    }

                    public void showError(int code, String errorInfo) {
                        PluginRely.showToast(errorInfo);
                    }
                })
                .build(Search.DeleteHistoryFetcher.class);
        deleteHistoryFetcher.fetcher();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // History is loaded once the view exists, and its callback then starts the hot list.
        super.onViewCreated(view, savedInstanceState);
        loadHistory();
    }

    public void setPendingJoinPos(int position) {
        pendingJoinPos = position;
    }

    public void setPendingItemIndex(int index) {
        pendingItemIndex = index;
    }


    /**
     * True for the history row, the only element added as a List.
     */
    public boolean isNestedList(int position) {
        if (!displayList.isEmpty()) {
            return displayList.get(position) instanceof List;
        }
        return false;
    }

    public boolean isHotTab() {
        return activeMode == 1;
    }

    /**
     * Example: after keyword page 3 has loaded, this requests page 4 with the stored keyword,
     * since a null keyword leaves allFilter unchanged.
     */
    public void loadNextPage() {
        if (activeMode == 1) {
            loadHotPage(hotPage + 1);
        }
        if (activeMode == 2) {
            searchKeyword(null, keywordPage + 1);
        }
    }

    /**
     * In hot mode a reload starts again from history, which in turn reloads hot page 1. In keyword
     * mode it loads the first page of the stored keyword again.
     */
    public void reload() {
        if (activeMode == 1) {
            loadHistory();
        }
        if (activeMode == 2) {
            searchKeyword(null, 1);
        }
    }






    private final PageParams allParams;
    private final JSONObject allFilter;
    private final Fetcher allFetcher;

    /**
     * A null keyword keeps the one from the previous call, which paging and reload depend on. All
     * of allParams, filter included, is serialized as the POST body of each request.
     */
    public void searchKeyword(String keyword, int page) {
        searchMode = 2;
        if (keyword != null) {
            allFilter.put("keyword", keyword);
        }
        allParams.setCurrent(page);
        allFetcher.build.setJsonParams(JSONObject.toJSONString(allParams));
        allFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/search");
    }

    /**
     * Posts to the same endpoint as searchKeyword; the body differs in its filter, which has sort
     * hot and no keyword.
     */
    public void loadHotPage(int page) {
        searchMode = 1;
        hotParams.setCurrent(page);
        hotFetcher.build.setJsonParams(JSONObject.toJSONString(hotParams));
        hotFetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/reading/search");
    }

}
