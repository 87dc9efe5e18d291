// Stand-in for the host app's Search fetchers (the host app is absent).
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.HistoryInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;

public class Search {

    public static class SearchHistoryFetcher extends Fetcher<NetInfo<NetPagerInfo<HistoryInfo>>> {

        public SearchHistoryFetcher(Fetcher.Build<NetInfo<NetPagerInfo<HistoryInfo>>> build) {
            super(build);
        }

        public void fetcher() {
            fetch_Post(UrlManager.getBasePath() + "/api/front/search/history");
        }

        @Override
        public NetInfo<NetPagerInfo<HistoryInfo>> parse(String input) {
            return JSONObject.parseObject(input, new TypeReference<NetInfo<NetPagerInfo<HistoryInfo>>>() {
            });
        }
    }

    public static class DeleteHistoryFetcher extends Fetcher<NetInfo<Boolean>> {

        public DeleteHistoryFetcher(Fetcher.Build<NetInfo<Boolean>> build) {
            super(build);
        }

        public void fetcher() {
            fetch_Post(UrlManager.getBasePath() + "/api/front/search/history/delete");
        }

        @Override
        public NetInfo<Boolean> parse(String input) {
            return JSONObject.parseObject(input, new TypeReference<NetInfo<Boolean>>() {
            });
        }
    }
}
