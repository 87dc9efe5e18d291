// Stand-in for the host app's Comment fetchers (the host app is absent).
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;

public class Comment {

    public static void likeStar(long noteId, long commentId, int type, boolean like,
                                Fetcher.OnFetchFinishListener<NetInfo<Boolean>> listener) {
        JSONObject body = new JSONObject();
        body.put("noteId", noteId);
        body.put("commentId", commentId);
        body.put("type", type);
        body.put("like", like);
        new Fetcher.Build<NetInfo<Boolean>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setDefHeadContent()
                .setJsonParams(body.toJSONString())
                .setOnFetchListener(listener)
                .build(DeleteCommentFetcher.class)
                .fetch_Post(UrlManager.getBasePath() + "/api/front/books/note/like");
    }

    public static class DeleteCommentFetcher extends Fetcher<NetInfo<Boolean>> {

        public DeleteCommentFetcher(Fetcher.Build<NetInfo<Boolean>> build) {
            super(build);
        }

        @Override
        public NetInfo<Boolean> parse(String input) {
            return JSONObject.parseObject(input, new TypeReference<NetInfo<Boolean>>() {
            });
        }
    }
}
