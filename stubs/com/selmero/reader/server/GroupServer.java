// Replacement for the plugin's absent backend server: a small HTTP server on loopback.
package com.selmero.reader.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Loopback HTTP server answering the plugin's /api/front/... paths from the in-memory {@link GroupState}.
 * Every answer is the envelope {code, msg, data}; the HTTP status is 200 unless the path is unknown.
 */
public final class GroupServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final GroupState state;
    private final Map<String, Function<Req, Reply>> routes = new LinkedHashMap<>();

    private GroupServer(HttpServer http, GroupState state) {
        this.http = http;
        this.state = state;
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "group-server");
            t.setDaemon(true);
            return t;
        });
        String p = "/api/front/";
        routes.put(p + "user/discover", state::discover);
        routes.put(p + "user/review/books", state::reviewBooks);
        routes.put(p + "books/note/delete", state::deleteNotes);
        routes.put(p + "reading/myJoinParty", state::myJoinParty);
        routes.put(p + "reading/discoverParty", state::discoverParty);
        routes.put(p + "reading/check", state::check);
        routes.put(p + "reading/joinParty", state::joinParty);
        routes.put(p + "reading/allParty", state::allParty);
        routes.put(p + "reading/manageParty", state::manageParty);
        routes.put(p + "user/verify", state::verify);
        routes.put(p + "reading/setting", state::setting);
        routes.put(p + "file/upload", state::upload);
        routes.put(p + "reading/createTrends", state::createTrends);
        routes.put(p + "reading/editParty", state::editParty);
        routes.put(p + "reading/restrict", state::restrict);
        routes.put(p + "reading/partyInfo", state::partyInfo);
        routes.put(p + "reading/exitParty", state::exitParty);
        routes.put(p + "reading/findActivity", state::findActivity);
        routes.put(p + "reading/findUsers", state::findUsers);
        routes.put(p + "reading/findBookList", state::findBookList);
        routes.put(p + "reading/findTrends", state::findTrends);
        routes.put(p + "reading/like", state::like);
        routes.put(p + "reading/deleteTrends", state::deleteTrends);
        routes.put(p + "reading/bookList/remove", state::removeBookList);
        routes.put(p + "reading/bookList/topping", state::toppingBookList);
        routes.put(p + "reading/dismissParty", state::dismissParty);
        routes.put(p + "reading/deleteUsers", state::deleteUsers);
        routes.put(p + "reading/search", state::search);
        // Paths of host-internal calls (their classes are host stand-ins) and of the H5 stand-ins.
        routes.put(p + "books/note/like", state::likeNote);
        routes.put(p + "books/note/add", state::addNote);
        routes.put(p + "books/note/detail", state::noteDetail);
        routes.put(p + "books/note/comment", state::commentNote);
        routes.put(p + "search/history", state::searchHistory);
        routes.put(p + "search/history/delete", state::deleteSearchHistory);
        routes.put(p + "reading/bookList/save", state::saveBookList);
        routes.put(p + "books/list", state::books);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static GroupServer start(int port, String dataFile) throws IOException {
        GroupState state = GroupState.load(dataFile == null ? null : Path.of(dataFile));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GroupServer server = new GroupServer(http, state);
        state.baseUrl = "http://127.0.0.1:" + server.port();
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public GroupState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("group.server.port", "8787"));
        String data = args.length > 1 ? args[1] : System.getProperty("group.server.data", "stubs/server-data.json");
        GroupServer server = start(port, data);
        System.out.println("GroupServer listening on http://127.0.0.1:" + server.port() + " (data " + data + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/files/") && ex.getRequestMethod().equalsIgnoreCase("GET")) {
                byte[] bytes;
                synchronized (state) {
                    bytes = state.file(path.substring("/files/".length()));
                }
                if (bytes != null) {
                    ex.getResponseHeaders().set("Content-Type", GroupState.mimeOf(path));
                    send(ex, 200, bytes);
                    return;
                }
                reply = Reply.fail(404, "文件不存在");
                status = 404;
            } else {
                Function<Req, Reply> route = routes.get(path);
                if (route == null) {
                    reply = Reply.fail(404, "接口不存在: " + path);
                    status = 404;
                } else {
                    Req req = Req.read(ex, state.defaultUserId);
                    synchronized (state) {
                        reply = route.apply(req);
                    }
                }
            }
        } catch (Fail f) {
            reply = Reply.fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.fail(500, "服务异常: " + e);
        }
        JSONObject env = new JSONObject(true);
        env.put("code", reply.code);
        env.put("msg", reply.msg);
        env.put("data", reply.data);
        byte[] out = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, status, out);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Outcome of one endpoint. */
    public static final class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        static Reply ok(Object data) {
            return new Reply(0, "success", data);
        }

        static Reply ok(Object data, String msg) {
            return new Reply(0, msg, data);
        }

        static Reply fail(int code, String msg) {
            return new Reply(code, msg, null);
        }
    }

    /** A refusal: the envelope gets this non-zero code and message. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * One request, with every parameter merged into {@link #in}: query string, form fields, a JSON
     * object body, and a "params" field holding JSON (its object keys are merged, an array lands in
     * "_array"). An uploaded file lands in {@link #fileName}/{@link #fileBytes}.
     */
    public static final class Req {
        final String method;
        final long uid;
        final JSONObject in = new JSONObject();
        String fileName;
        String fileType;
        byte[] fileBytes;

        private Req(String method, long uid) {
            this.method = method;
            this.uid = uid;
        }

        static Req read(HttpExchange ex, long defaultUid) throws IOException {
            String h = ex.getRequestHeaders().getFirst("X-User-Id");
            long uid = defaultUid;
            if (h != null && h.trim().matches("\\d{1,18}")) uid = Long.parseLong(h.trim());
            Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), uid);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) r.form(query);
            byte[] body;
            try (InputStream is = ex.getRequestBody()) {
                body = readAll(is);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String ct = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (ct.startsWith("multipart/")) {
                r.multipart(body, type);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (ct.contains("application/x-www-form-urlencoded")) {
                    r.form(text);
                } else if (text.startsWith("{") || text.startsWith("[")) {
                    r.json(text);
                } else if (ct.startsWith("text/") || (ct.isEmpty() && text.matches("[^=&\\s]+=[^&]*(&[^=&\\s]+=[^&]*)*"))) {
                    r.form(text);
                } else {
                    r.fileBytes = body;
                    r.fileType = type;
                    String n = ex.getRequestHeaders().getFirst("X-File-Name");
                    r.fileName = n != null ? n : r.in.getString("fileName");
                }
            }
            Object params = r.in.get("params");
            if (params instanceof String && ((String) params).trim().matches("(?s)[\\[{].*")) r.json(((String) params).trim());
            else if (params instanceof JSONObject) r.in.putAll((JSONObject) params);
            else if (params instanceof JSONArray) r.in.put("_array", params);
            Object model = r.in.get("model");
            if (model instanceof String && ((String) model).trim().startsWith("{")) {
                r.in.put("model", JSON.parseObject((String) model));
            }
            return r;
        }

        private void json(String text) {
            try {
                Object v = JSON.parse(text);
                if (v instanceof JSONObject) {
                    JSONObject o = (JSONObject) v;
                    Object inner = o.get("params");
                    in.putAll(o);
                    if (inner instanceof String && ((String) inner).trim().matches("(?s)[\\[{].*")) {
                        in.remove("params");
                        json(((String) inner).trim());
                    }
                } else if (v instanceof JSONArray) {
                    in.put("_array", v);
                } else if (v != null) {
                    in.put("_value", v);
                }
            } catch (RuntimeException e) {
                throw new Fail(400, "请求体不是合法的JSON");
            }
        }

        private void form(String text) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                in.put(k, v);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        private void multipart(byte[] body, String contentType) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null) throw new Fail(400, "multipart 缺少 boundary");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the boundary
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) break;
                int next = indexOf(body, delim, headEnd + 4);
                if (next < 0) break;
                int end = next - 2; // CRLF before the next boundary
                String heads = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = null, filename = null, ptype = null;
                for (String line : heads.split("\r\n")) {
                    String low = line.toLowerCase(Locale.ROOT);
                    if (low.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        filename = attr(line, "filename");
                    } else if (low.startsWith("content-type:")) {
                        ptype = line.substring(13).trim();
                    }
                }
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                if (filename != null || (ptype != null && !ptype.startsWith("text/plain"))) {
                    if (fileBytes == null) {
                        fileBytes = value;
                        fileName = filename != null ? filename : name;
                        fileType = ptype;
                    }
                } else if (name != null) {
                    in.put(name, new String(value, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String header, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream is) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
            return bo.toByteArray();
        }
    }
}
