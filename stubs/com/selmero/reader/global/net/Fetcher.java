// Stand-in for the host app's Fetcher (the host app is absent).
package com.selmero.reader.global.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.NetInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fetcher<T> {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "host-fetcher");
        t.setDaemon(true);
        return t;
    });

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

    /**
     * Builds the request from the builder now (the plugin may change its maps afterwards), sends it on a
     * background thread (or on this one with setSync(true)) and hands the parsed answer to the listener on
     * the main thread (on this one with setSync(true)).
     */
    protected void request(String method, String url) {
        this.method = method;
        this.url = url;
        Map<String, String> heads = new LinkedHashMap<>(build.getHeadParams());
        Map<String, String> params = new LinkedHashMap<>(build.getParams());
        String json = build.getJsonParams();
        String target = url, verb = method;
        byte[] body = null;
        try {
            if (method.equals("UPLOAD")) {
                verb = "POST";
                String boundary = "----HostFetcher" + System.nanoTime();
                heads.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipart(boundary, params, build.getPathName());
            } else if (json != null) {
                verb = method.equals("GET") ? "POST" : method;
                heads.putIfAbsent("Content-Type", "application/json");
                body = json.getBytes(StandardCharsets.UTF_8);
            } else if (!params.isEmpty()) {
                if (method.equals("GET")) {
                    target += (url.contains("?") ? "&" : "?") + form(params);
                } else if (String.valueOf(heads.get("Content-Type")).contains("json")) {
                    String p = params.size() == 1 && params.containsKey("params") ? params.get("params") : JSON.toJSONString(params);
                    body = p.getBytes(StandardCharsets.UTF_8);
                } else {
                    heads.put("Content-Type", "application/x-www-form-urlencoded");
                    body = form(params).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            deliver(() -> fail(method + " " + url, e), build.isSync());
            return;
        }
        heads.put("X-User-Id", String.valueOf(UserDataManager.getInstance().getUserId()));
        String finalTarget = target, finalVerb = verb;
        byte[] finalBody = body;
        if (build.isSync()) {
            deliver(send(finalVerb, finalTarget, heads, finalBody), true);
        } else {
            EXECUTOR.execute(() -> deliver(send(finalVerb, finalTarget, heads, finalBody), false));
        }
    }

    /** Sends the request and returns the step that reports its outcome to the listener. */
    private Runnable send(String verb, String target, Map<String, String> heads, byte[] body) {
        T data;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestMethod(verb);
            heads.forEach(c::setRequestProperty);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body);
                }
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) throw new IOException("HTTP " + status);
            String text;
            try (in) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
            data = parse(text);
            if (data == null) throw new IOException("HTTP " + status + ", unparsable body: " + text);
        } catch (Exception e) {
            return () -> fail(verb + " " + target, e);
        }
        return () -> {
            if (build.getListener() != null) build.getListener().showViews(data, false);
        };
    }

    private void fail(String what, Exception e) {
        System.err.println("Fetcher: " + what + " failed: " + e);
        if (build.getListener() != null) build.getListener().showError(-1, "网络错误");
    }

    private static void deliver(Runnable step, boolean here) {
        if (here) step.run();
        else new Handler(Looper.getMainLooper()).post(step);
    }

    private static String form(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        params.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(k, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8)));
        return sb.toString();
    }

    /** One multipart part per parameter, then the file as part "file". */
    private static byte[] multipart(String boundary, Map<String, String> params, String pathName) throws IOException {
        if (pathName == null) throw new IOException("no file to upload");
        File file = new File(pathName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder head = new StringBuilder();
        params.forEach((k, v) -> head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                .append(k).append("\"\r\n\r\n").append(v).append("\r\n"));
        String type = URLConnection.guessContentTypeFromName(file.getName());
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\nContent-Type: ").append(type == null ? "application/octet-stream" : type)
                .append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(Files.readAllBytes(file.toPath()));
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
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
        /** Kept by reference: the plugin fills a map it has handed over before each fetch. */
        private Map<String, String> params = new LinkedHashMap<>();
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
            params = map != null ? map : new LinkedHashMap<>();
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
