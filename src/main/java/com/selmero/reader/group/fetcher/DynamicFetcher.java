/*
 * A Fetcher that POSTs to a path under the base URL and parses the JSON reply into a paged NetInfo
 * of DynamicInfo items with fastjson.
 */
package com.selmero.reader.group.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.group.model.DynamicInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;

public class DynamicFetcher extends Fetcher<NetInfo<NetPagerInfo<DynamicInfo>>> {
    public DynamicFetcher(Fetcher.Build<NetInfo<NetPagerInfo<DynamicInfo>>> build) {
        super(build);
    }

    public void fetcher(String path) {
        fetch_Post(UrlManager.getBasePath() + path);
    }

    @Override
    public NetInfo<NetPagerInfo<DynamicInfo>> parse(String input) {
        // The anonymous TypeReference subclass keeps the nested generic type, so fastjson can
        // build DynamicInfo records instead of plain maps.
        NetInfo<NetPagerInfo<DynamicInfo>> netInfo = JSONObject.parseObject(input, new TypeReference<NetInfo<NetPagerInfo<DynamicInfo>>>() {
        });
        return netInfo;
    }
}
