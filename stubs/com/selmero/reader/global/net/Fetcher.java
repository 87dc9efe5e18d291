// Stand-in for the host app's Fetcher (the host app is absent).
package com.selmero.reader.global.net;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.NetInfo;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

public class Fetcher<T> {

    /** Carries out a request; the HTTP implementation is plugged in here. Null means requests are only recorded. */
    public interface Transport {
        void execute(Fetcher<?> fetcher);
    }

    public static Transport transport;

    public Build<T> build;
    private String method;
    private String url;

    public Fetcher(Build<T> build) {
        this.build = build;
    }

    @SuppressWarnings("unchecked")
    public T parse(String input) {
        if (build.getParser() != null) {
            return build.getParser().parse(input);
        }
        return (T) JSON.parseObject(input, NetInfo.class);
    }

    public void fetch(String url) {
        request("GET", url);
    }

    public void fetch_Get(String url) {
        request("GET", url);
    }

    public void fetch_Post(String url) {
        request("POST", url);
    }

    public void fetch_Delete(String url) {
        request("DELETE", url);
    }

    public void upload(String url) {
        request("UPLOAD", url);
    }

    protected void request(String method, String url) {
        this.method = method;
        this.url = url;
        if (transport != null) {
            transport.execute(this);
        }
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public interface Parser<T> {
        T parse(String input);
    }

    public interface OnFetchFinishListener<T> {

        default void showView(T data, boolean isCache) {
        }

        /** Receives every parsed response; by default code 0 goes to showView and any other code to showError. */
        default void showViews(T data, boolean isCache) {
            if (data == null) {
                showError(-1, "服务异常");
            } else if (data instanceof NetInfo && ((NetInfo<?>) data).getCode() != 0) {
                showError(((NetInfo<?>) data).getCode(), ((NetInfo<?>) data).getMsg());
            } else {
                showView(data, isCache);
            }
        }

        void showError(int code, String msg);
    }

    /** Non-generic base so that build(Class) keeps its generic signature on a raw Build. */
    public abstract static class BuildBase {

        public <F extends Fetcher> F build(Class<F> cls) {
            try {
                Constructor<F> constructor = cls.getDeclaredConstructor(Build.class);
                constructor.setAccessible(true);
                return constructor.newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + cls.getName(), e);
            }
        }
    }

    public static class Build<T> extends BuildBase {
        private CacheMode cacheType;
        private final Map<String, String> headParams = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private String jsonParams;
        private int postParamsType = -1;
        private String pathName;
        private boolean sync;
        private OnFetchFinishListener<T> listener;
        private Parser<T> parser;

        public Build<T> setCacheType(CacheMode cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Build<T> setDefHeadContent() {
            headParams.put("Content-Type", "application/json");
            return this;
        }

        public Build<T> setJsonParams(String json) {
            this.jsonParams = json;
            return this;
        }

        public Build<T> setParams(Map<String, String> map) {
            if (map != null) {
                params.putAll(map);
            }
            return this;
        }

        public Build<T> setParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Build<T> setHeadParams(Map<String, String> map) {
            if (map != null) {
                headParams.putAll(map);
            }
            return this;
        }

        public Build<T> setPostParamsType(int type) {
            this.postParamsType = type;
            return this;
        }

        public Build<T> setPathName(String pathName) {
            this.pathName = pathName;
            return this;
        }

        public Build<T> setSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        public Build<T> setOnFetchListener(OnFetchFinishListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Fetcher<T> build(Parser<T> parser) {
            this.parser = parser;
            return new Fetcher<>(this);
        }

        public CacheMode getCacheType() {
            return cacheType;
        }

        public Map<String, String> getHeadParams() {
            return headParams;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getJsonParams() {
            return jsonParams;
        }

        public int getPostParamsType() {
            return postParamsType;
        }

        public String getPathName() {
            return pathName;
        }

        public boolean isSync() {
            return sync;
        }

        public OnFetchFinishListener<T> getListener() {
            return listener;
        }

        public Parser<T> getParser() {
            return parser;
        }
    }
}
