// Replacement for the plugin's absent backend server: its in-memory state and the work of each endpoint.
package com.selmero.reader.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.server.GroupServer.Fail;
import com.selmero.reader.server.GroupServer.Reply;
import com.selmero.reader.server.GroupServer.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Clubs, members, trends, book lists, activities, feed notes, likes, history and uploads, loaded from the data file. */
public final class GroupState {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final JSONObject config;
    final List<JSONObject> users, books, clubs, members, trends, bookLists, activities, notes, verifications, history;
    final Map<String, byte[]> files = new HashMap<>();
    final long defaultUserId;
    String baseUrl = "http://127.0.0.1";

    private GroupState(JSONObject data) {
        config = data.containsKey("config") ? data.getJSONObject("config") : new JSONObject();
        users = list(data, "users");
        books = list(data, "books");
        clubs = list(data, "clubs");
        members = list(data, "members");
        trends = list(data, "trends");
        bookLists = list(data, "bookLists");
        activities = list(data, "activities");
        notes = list(data, "notes");
        verifications = list(data, "verifications");
        history = list(data, "searchHistory");
        String prop = System.getProperty("group.server.user");
        defaultUserId = prop != null && prop.matches("\\d+") ? Long.parseLong(prop) : data.getLongValue("currentUserId") > 0 ? data.getLongValue("currentUserId") : 10001L;
    }

    static GroupState load(Path file) throws IOException {
        if (file == null) return new GroupState(new JSONObject());
        return new GroupState(JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
    }

    private static List<JSONObject> list(JSONObject data, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.getJSONArray(key);
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    // ---------------------------------------------------------------- feed notes (and the host's likeStar)

    Reply discover(Req r) {
        JSONObject m = model(r.in);
        int type = intOf(m.get("type"), 0, "type");
        long syncKey = longOf(m.get("syncKey"), 0, "syncKey");
        String bookId = str(m.get("bookId"));
        List<JSONObject> rows = notes.stream()
                .filter(n -> type == 0 || n.getIntValue("type") == type)
                .filter(n -> bookId.isEmpty() || bookId.equals(str(n.get("bookId"))))
                .sorted(Comparator.comparingLong((JSONObject n) -> n.getLongValue("syncKey")).reversed())
                .collect(Collectors.toList());
        if (syncKey > 0) {
            List<JSONObject> newer = rows.stream().filter(n -> n.getLongValue("syncKey") > syncKey).collect(Collectors.toList());
            return Reply.ok(page(newer, r.in, 20, n -> noteJson(n, r.uid)));
        }
        return Reply.ok(page(rows, r.in, 20, n -> noteJson(n, r.uid)));
    }

    Reply reviewBooks(Req r) {
        List<JSONObject> rows = notes.stream().filter(n -> n.getLongValue("authorId") == r.uid)
                .sorted(Comparator.comparingLong((JSONObject n) -> n.getLongValue("syncKey")).reversed())
                .collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 20, n -> noteJson(n, r.uid)));
    }

    Reply deleteNotes(Req r) {
        List<Long> ids = new ArrayList<>();
        JSONArray arr = r.in.getJSONArray("_array");
        if (arr == null && r.in.get("ids") instanceof JSONArray) arr = r.in.getJSONArray("ids");
        if (arr != null) for (Object o : arr) ids.add(longOf(o, -1, "noteId"));
        else if (r.in.containsKey("noteId") || r.in.containsKey("_value")) {
            ids.add(longOf(r.in.containsKey("noteId") ? r.in.get("noteId") : r.in.get("_value"), -1, "noteId"));
        }
        if (ids.isEmpty()) throw new Fail(400, "请指定要删除的笔记");
        List<JSONObject> found = new ArrayList<>();
        for (long id : ids) {
            JSONObject n = find(notes, "noteId", id);
            if (n == null) throw new Fail(404, "笔记不存在或已删除");
            if (n.getLongValue("authorId") != r.uid) throw new Fail(403, "只能删除自己的笔记");
            found.add(n);
        }
        notes.removeAll(found);
        return Reply.ok(true, "删除成功");
    }

    Reply likeNote(Req r) {
        JSONObject n = find(notes, "noteId", longOf(first(r.in, "noteId", "id", "dataId"), -1, "noteId"));
        if (n == null) throw new Fail(404, "笔记不存在或已删除");
        Object like = first(r.in, "like", "isLike");
        boolean liked = setLike(n, r.uid, like == null ? null : boolOf(like));
        return Reply.ok(liked);
    }

    Reply addNote(Req r) {
        int type = intOf(r.in.get("type"), 31, "type");
        if (type != 11 && type != 31 && type != 41) throw new Fail(400, "笔记类型只能是 11/31/41");
        String content = str(r.in.get("content")).trim();
        if (content.isEmpty()) throw new Fail(400, "笔记内容不能为空");
        String bookId = str(r.in.get("bookId"));
        if (!bookId.isEmpty() && book(bookId) == null) throw new Fail(404, "图书不存在");
        JSONObject n = new JSONObject();
        n.put("noteId", nextId(notes, "noteId", 9001));
        n.put("syncKey", nextId(notes, "syncKey", 1001));
        n.put("type", type);
        n.put("authorId", r.uid);
        n.put("bookId", bookId);
        n.put("content", content);
        n.put("chapterContent", str(r.in.get("chapterContent")));
        n.put("recommend", type == 41 ? intOf(r.in.get("recommend"), 1, "recommend") : 0);
        n.put("time", LocalDateTime.now().format(TIME));
        n.put("likesCount", 0);
        n.put("likedBy", new JSONArray());
        n.put("commentsCount", 0);
        n.put("shareCount", 0);
        notes.add(n);
        return Reply.ok(noteJson(n, r.uid), "发布成功");
    }

    /** The note with its comments, as the host's comment detail page shows it. */
    Reply noteDetail(Req r) {
        JSONObject n = find(notes, "noteId", longOf(first(r.in, "noteId", "id"), -1, "noteId"));
        if (n == null) throw new Fail(404, "笔记不存在或已删除");
        JSONObject o = noteJson(n, r.uid);
        JSONArray comments = n.getJSONArray("comments");
        o.put("comments", comments == null ? new JSONArray() : comments);
        return Reply.ok(o);
    }

    Reply commentNote(Req r) {
        JSONObject n = find(notes, "noteId", longOf(first(r.in, "noteId", "id"), -1, "noteId"));
        if (n == null) throw new Fail(404, "笔记不存在或已删除");
        String content = str(r.in.get("content")).trim();
        if (content.isEmpty()) throw new Fail(400, "评论内容不能为空");
        JSONObject c = new JSONObject(true);
        c.put("nickName", user(r.uid).getString("nickName"));
        c.put("content", content);
        c.put("time", LocalDateTime.now().format(TIME));
        JSONArray comments = n.getJSONArray("comments");
        if (comments == null) n.put("comments", comments = new JSONArray());
        comments.add(c);
        n.put("commentsCount", n.getIntValue("commentsCount") + 1);
        return noteDetail(r);
    }

    // ---------------------------------------------------------------- club lists

    Reply myJoinParty(Req r) {
        JSONObject out = new JSONObject(true);
        List<JSONObject> mine = new ArrayList<>();
        members.stream().filter(m -> m.getLongValue("userId") == r.uid)
                .sorted(Comparator.comparing((JSONObject m) -> str(m.get("createdTime"))).reversed())
                .forEach(m -> {
                    JSONObject c = find(clubs, "id", m.getLongValue("partyId"));
                    if (c == null) return;
                    JSONObject o = new JSONObject(true);
                    o.put("id", c.getLongValue("id"));
                    o.put("name", c.getString("name"));
                    o.put("avatar", c.getString("avatar"));
                    o.put("unread", unread(c, r.uid));
                    mine.add(o);
                });
        out.put("myParty", mine);
        out.put("allowCreate", createRefusal(r.uid, false) == null);
        out.put("defaultBanner", config.getString("defaultBanner"));
        return Reply.ok(out);
    }

    Reply discoverParty(Req r) {
        JSONObject u = user(r.uid);
        List<JSONObject> rows = clubs.stream().filter(c -> c.getBooleanValue("allowSearch") && visible(c, u))
                .sorted(Comparator.comparing((JSONObject c) -> !c.getBooleanValue("official"))
                        .thenComparing(c -> -userNumber(c)).thenComparingLong(c -> c.getLongValue("id")))
                .collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 20, c -> clubItem(c, r.uid)));
    }

    Reply allParty(Req r) {
        List<JSONObject> rows = clubs.stream().filter(c -> member(c, r.uid) != null)
                .sorted(Comparator.comparing((JSONObject c) -> str(member(c, r.uid).get("createdTime"))).reversed())
                .collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 10, c -> clubItem(c, r.uid)));
    }

    Reply manageParty(Req r) {
        List<JSONObject> rows = clubs.stream().filter(c -> c.getLongValue("masterId") == r.uid)
                .sorted(Comparator.comparingLong((JSONObject c) -> c.getLongValue("id")).reversed())
                .collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 10, c -> clubItem(c, r.uid)));
    }

    Reply search(Req r) {
        JSONObject m = model(r.in);
        JSONObject u = user(r.uid);
        int grade = intOf(m.get("grade"), 1, "grade");
        if (grade != 1 && grade != 2) throw new Fail(400, "grade 只能是 1（全平台）或 2（本机构）");
        String sort = str(m.get("sort")).isEmpty() ? "all" : str(m.get("sort"));
        if (!List.of("all", "hot", "new").contains(sort)) throw new Fail(400, "不支持的排序: " + sort);
        String kw = str(m.get("keyword")).trim();
        String low = kw.toLowerCase(Locale.ROOT);
        long tagId = longOf(m.get("tagId"), 0, "tagId");
        String rank = str(m.get("rankType"));
        if (!rank.isEmpty() && !List.of("hot", "active", "new").contains(rank)) throw new Fail(400, "不支持的榜单: " + rank);
        Predicate<JSONObject> scope = grade == 2
                ? c -> c.getLongValue("tenantId") == u.getLongValue("tenantId")
                : c -> visible(c, u);
        Comparator<JSONObject> order = sort.equals("hot")
                ? Comparator.comparingInt((JSONObject c) -> -(userNumber(c) * 10 + trendCount(c)))
                : sort.equals("new") ? Comparator.comparingLong((JSONObject c) -> -c.getLongValue("id"))
                : Comparator.comparing((JSONObject c) -> !c.getString("name").toLowerCase(Locale.ROOT).startsWith(low))
                .thenComparingLong(c -> c.getLongValue("id"));
        if (rank.equals("hot")) order = Comparator.comparingInt((JSONObject c) -> -userNumber(c)).thenComparingLong(c -> c.getLongValue("id"));
        if (rank.equals("active")) order = Comparator.comparingInt((JSONObject c) -> -trendCount(c)).thenComparingLong(c -> c.getLongValue("id"));
        if (rank.equals("new")) order = Comparator.comparing((JSONObject c) -> str(c.get("createdTime"))).reversed();
        List<JSONObject> rows = clubs.stream()
                .filter(c -> c.getBooleanValue("allowSearch") || member(c, r.uid) != null)
                .filter(scope)
                .filter(c -> tagId <= 0 || c.getJSONArray("tags") != null && c.getJSONArray("tags").stream().anyMatch(t -> longOf(t, 0, "tags") == tagId))
                .filter(c -> low.isEmpty() || c.getString("name").toLowerCase(Locale.ROOT).contains(low)
                        || str(c.get("partyNo")).contains(low))
                .sorted(order).collect(Collectors.toList());
        if (!kw.isEmpty() && current(r.in) == 1) recordHistory(r.uid, kw, "20");
        return Reply.ok(page(rows, r.in, 10, c -> clubItem(c, r.uid)));
    }

    Reply searchHistory(Req r) {
        String type = str(first(model(r.in), "searchType") != null ? model(r.in).get("searchType") : first(r.in, "searchType"));
        List<JSONObject> rows = history.stream().filter(h -> h.getLongValue("userId") == r.uid)
                .filter(h -> type.isEmpty() || type.equals(str(h.get("searchType"))))
                .sorted(Comparator.comparing((JSONObject h) -> str(h.get("time"))).thenComparingLong(h -> h.getLongValue("id")).reversed())
                .collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 20, h -> {
            JSONObject o = new JSONObject(true);
            o.put("id", h.getLongValue("id"));
            o.put("keyword", h.getString("keyword"));
            o.put("searchType", str(h.get("searchType")));
            o.put("time", h.getString("time"));
            return o;
        }));
    }

    Reply deleteSearchHistory(Req r) {
        String type = str(first(r.in, "searchType"));
        Object id = r.in.get("id");
        if (type.isEmpty() && id == null) throw new Fail(400, "请指定 searchType 或 id");
        long hid = id == null ? -1 : longOf(id, -1, "id");
        int before = history.size();
        history.removeIf(h -> h.getLongValue("userId") == r.uid
                && (hid < 0 || h.getLongValue("id") == hid)
                && (type.isEmpty() || type.equals(str(h.get("searchType")))));
        return Reply.ok(before != history.size(), "已清空");
    }

    private void recordHistory(long uid, String kw, String type) {
        history.removeIf(h -> h.getLongValue("userId") == uid && kw.equals(h.getString("keyword")) && type.equals(str(h.get("searchType"))));
        JSONObject h = new JSONObject();
        h.put("id", nextId(history, "id", 1));
        h.put("userId", uid);
        h.put("keyword", kw);
        h.put("searchType", type);
        h.put("time", LocalDateTime.now().format(TIME));
        history.add(h);
        List<JSONObject> mine = history.stream().filter(x -> x.getLongValue("userId") == uid && type.equals(str(x.get("searchType"))))
                .sorted(Comparator.comparingLong(x -> x.getLongValue("id"))).collect(Collectors.toList());
        for (int i = 0; i < mine.size() - 20; i++) history.remove(mine.get(i));
    }

    // ---------------------------------------------------------------- creating, verification, config

    Reply check(Req r) {
        Reply refusal = createRefusal(r.uid, true);
        return refusal != null ? refusal : Reply.ok(true);
    }

    private Reply createRefusal(long uid, boolean withVerification) {
        JSONObject u = user(uid);
        if (withVerification && config.getBooleanValue("createNeedVerify") && !u.getBooleanValue("certified")) {
            return Reply.fail(noVerificationCode(), "创建读书会需要先完成实名认证");
        }
        if (u.containsKey("allowCreate") && !u.getBooleanValue("allowCreate")) {
            return Reply.fail(403, "您暂无创建读书会的权限");
        }
        int max = config.getIntValue("maxCreateNum");
        long own = clubs.stream().filter(c -> c.getLongValue("masterId") == uid).count();
        if (max > 0 && own >= max) return Reply.fail(409, "每位用户最多创建" + max + "个读书会");
        return null;
    }

    int noVerificationCode() {
        return config.containsKey("noVerificationCode") ? config.getIntValue("noVerificationCode") : 4001;
    }

    Reply verify(Req r) {
        String name = str(r.in.get("realName")).trim();
        String idNo = str(r.in.get("idNumber")).trim().toUpperCase(Locale.ROOT);
        if (name.isEmpty()) throw new Fail(400, "请输入真实姓名");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}|[A-Za-z][A-Za-z .·]{1,39}")) throw new Fail(400, "姓名格式不正确");
        if (idNo.isEmpty()) throw new Fail(400, "请输入身份证号");
        if (!idNo.matches("\\d{17}[\\dX]")) throw new Fail(400, "身份证号应为18位");
        try {
            LocalDate birth = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) throw new Fail(400, "身份证号中的出生日期不正确");
        } catch (DateTimeParseException e) {
            throw new Fail(400, "身份证号中的出生日期不正确");
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idNo.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != idNo.charAt(17)) throw new Fail(400, "身份证号校验位不正确");
        for (JSONObject v : verifications) {
            if (idNo.equals(v.getString("idNumber")) && v.getLongValue("userId") != r.uid) {
                throw new Fail(409, "该身份证号已被其他账号认证");
            }
        }
        verifications.removeIf(v -> v.getLongValue("userId") == r.uid);
        JSONObject v = new JSONObject();
        v.put("userId", r.uid);
        v.put("realName", name);
        v.put("idNumber", idNo);
        v.put("time", LocalDateTime.now().format(TIME));
        verifications.add(v);
        user(r.uid).put("certified", true);
        return Reply.ok(true, "认证成功");
    }

    Reply setting(Req r) {
        JSONObject o = new JSONObject(true);
        JSONObject d = defaults();
        for (String k : List.of("allowComments", "allowLike", "allowSearch", "allowJoin", "excuse", "allowTrends")) {
            o.put(k, d.getBooleanValue(k));
        }
        o.put("havePassword", false);
        putConfig(o);
        o.put("sorts", config.getJSONArray("sorts"));
        return Reply.ok(o);
    }

    Reply restrict(Req r) {
        JSONObject o = new JSONObject(true);
        JSONObject d = defaults();
        for (String k : List.of("allowComments", "allowLike", "allowSearch", "allowJoin", "excuse", "allowTrends")) {
            o.put(k, d.getBooleanValue(k));
        }
        o.put("havePassword", false);
        putConfig(o);
        o.put("grade", config.getJSONObject("defaultGrade"));
        JSONObject u = user(r.uid);
        o.put("tenantId", u.getLongValue("tenantId"));
        o.put("tenantName", u.getString("tenantName"));
        long own = clubs.stream().filter(c -> c.getLongValue("masterId") == r.uid).count();
        o.put("maxCreateNum", config.getIntValue("maxCreateNum"));
        o.put("createdNum", own);
        return Reply.ok(o);
    }

    private void putConfig(JSONObject o) {
        o.put("booksMaxNum", config.getIntValue("booksMaxNum"));
        o.put("defaultGrade", config.getJSONObject("defaultGrade"));
        o.put("defaultIntro", config.getString("defaultIntro"));
        o.put("defaultRule", config.getString("defaultRule"));
        o.put("defaultRuleDes", config.getString("defaultRuleDes"));
        o.put("grades", config.getJSONArray("grades"));
        o.put("tags", config.getJSONArray("tags"));
        o.put("maxTagsNum", config.getIntValue("maxTagsNum"));
    }

    private JSONObject defaults() {
        JSONObject d = config.getJSONObject("clubDefaults");
        return d != null ? d : new JSONObject();
    }

    Reply editParty(Req r) {
        Object idRaw = r.in.get("id");
        boolean create = idRaw == null || str(idRaw).isEmpty();
        JSONObject club = null;
        if (!create) {
            club = club(longOf(idRaw, -1, "id"));
            if (club.getLongValue("masterId") != r.uid) throw new Fail(403, "只有圈主可以修改读书会");
        } else {
            Reply refusal = createRefusal(r.uid, true);
            if (refusal != null) throw new Fail(refusal.code, refusal.msg);
        }
        String name = str(r.in.get("name")).trim();
        String intro = str(r.in.get("intro")).trim();
        String rules = str(r.in.get("speechRules")).trim();
        String avatar = str(r.in.get("avatar")).trim();
        if (create || r.in.containsKey("name")) {
            if (name.isEmpty()) throw new Fail(400, "请输入读书会名称");
            if (name.length() > 20) throw new Fail(400, "读书会名称不能超过20个字");
            long self = create ? -1 : club.getLongValue("id");
            if (clubs.stream().anyMatch(c -> c.getLongValue("id") != self && name.equals(c.getString("name")))) {
                throw new Fail(409, "读书会名称已存在");
            }
        }
        if ((create || r.in.containsKey("intro")) && intro.isEmpty()) throw new Fail(400, "请输入读书会简介");
        if (intro.length() > 500) throw new Fail(400, "简介不能超过500字");
        if ((create || r.in.containsKey("speechRules")) && rules.isEmpty()) throw new Fail(400, "请输入发言规则");
        if (create && avatar.isEmpty()) throw new Fail(400, "请上传读书会头像");
        Integer grade = null;
        if (r.in.get("grade") != null) {
            Object g = r.in.get("grade");
            int gv = g instanceof JSONObject ? ((JSONObject) g).getIntValue("grade") : intOf(g, -1, "grade");
            if (gradeJson(gv) == null) throw new Fail(400, "不支持的公开范围: " + gv);
            grade = gv;
        }
        JSONArray tagIds = null;
        if (r.in.get("tags") != null) {
            tagIds = new JSONArray();
            Object t = r.in.get("tags");
            JSONArray arr = t instanceof JSONArray ? (JSONArray) t : JSON.parseArray(str(t));
            for (Object o : arr) {
                long tid = o instanceof JSONObject ? ((JSONObject) o).getLongValue("id") : longOf(o, -1, "tags");
                if (tagJson(tid) == null) throw new Fail(400, "标签不存在: " + tid);
                if (!tagIds.contains(tid)) tagIds.add(tid);
            }
            int max = config.getIntValue("maxTagsNum");
            if (max > 0 && tagIds.size() > max) throw new Fail(400, "最多选择" + max + "个标签");
        }
        String now = LocalDateTime.now().format(TIME);
        if (create) {
            JSONObject u = user(r.uid);
            JSONObject d = defaults();
            club = new JSONObject();
            long id = nextId(clubs, "id", 2001);
            club.put("id", id);
            club.put("partyNo", String.valueOf(clubs.stream().mapToLong(c -> longOf(c.get("partyNo"), 100000, "partyNo")).max().orElse(100000) + 1));
            club.put("tenantId", u.getLongValue("tenantId"));
            club.put("tenantName", u.getString("tenantName"));
            club.put("masterId", r.uid);
            club.put("banner", config.getString("defaultBanner"));
            club.put("official", false);
            for (String k : List.of("allowComments", "allowLike", "allowSearch", "allowJoin", "excuse", "allowTrends")) {
                club.put(k, d.getBooleanValue(k));
            }
            club.put("password", "");
            club.put("tabs", new JSONArray(List.of("10", "11", "12", "13")));
            club.put("grade", config.getJSONObject("defaultGrade") == null ? 1 : config.getJSONObject("defaultGrade").getIntValue("grade"));
            club.put("tags", new JSONArray());
            club.put("createdTime", now);
            clubs.add(club);
            JSONObject m = new JSONObject();
            m.put("partyId", id);
            m.put("userId", r.uid);
            m.put("createdTime", now);
            m.put("readMinutes", 0);
            m.put("bookNumber", 0);
            m.put("lastRead", maxTrendId());
            members.add(m);
        }
        if (create || r.in.containsKey("name")) club.put("name", name);
        if (create || r.in.containsKey("intro")) club.put("intro", intro);
        if (create || r.in.containsKey("speechRules")) club.put("speechRules", rules);
        if (!avatar.isEmpty()) club.put("avatar", avatar);
        if (grade != null) club.put("grade", grade);
        if (tagIds != null) club.put("tags", tagIds);
        JSONObject data = new JSONObject(true);
        data.put("id", club.getLongValue("id"));
        data.put("partyNo", club.getString("partyNo"));
        return Reply.ok(data, create ? "创建成功" : "修改成功");
    }

    // ---------------------------------------------------------------- one club

    Reply partyInfo(Req r) {
        JSONObject c = club(longOf(first(r.in, "id", "partyId"), -1, "id"));
        boolean reference = !r.in.containsKey("reference") || boolOf(r.in.get("reference"));
        boolean tabs = !r.in.containsKey("tabs") || boolOf(r.in.get("tabs"));
        JSONObject o = clubInfo(c, r.uid, reference, tabs);
        markRead(c, r.uid);
        return Reply.ok(o);
    }

    Reply joinParty(Req r) {
        JSONObject c = club(partyId(r));
        if (member(c, r.uid) != null) return Reply.ok(false, "您已是该读书会成员");
        if (!c.getBooleanValue("allowJoin")) throw new Fail(403, "该读书会暂不允许加入");
        String pw = str(c.get("password"));
        if (!pw.isEmpty()) {
            String given = str(r.in.get("password")).trim();
            if (given.isEmpty()) throw new Fail(400, "请输入口令");
            if (!given.equals(pw)) throw new Fail(403, "口令错误");
        }
        String excuse = str(r.in.get("excuse")).trim();
        if (c.getBooleanValue("excuse")) {
            if (excuse.isEmpty()) throw new Fail(400, "请填写申请理由");
            if (excuse.length() > 200) throw new Fail(400, "申请理由不能超过200字");
        }
        JSONObject m = new JSONObject();
        m.put("partyId", c.getLongValue("id"));
        m.put("userId", r.uid);
        m.put("createdTime", LocalDateTime.now().format(TIME));
        m.put("excuse", excuse);
        m.put("readMinutes", 0);
        m.put("bookNumber", 0);
        m.put("lastRead", maxTrendId());
        members.add(m);
        return Reply.ok(true, "加入成功");
    }

    Reply exitParty(Req r) {
        JSONObject c = club(partyId(r));
        JSONObject m = member(c, r.uid);
        if (m == null) throw new Fail(409, "您不是该读书会成员");
        if (c.getLongValue("masterId") == r.uid) throw new Fail(403, "圈主不能退出读书会，可在管理中解散");
        members.remove(m);
        return Reply.ok(true, "已退出读书会");
    }

    Reply createTrends(Req r) {
        JSONObject c = club(partyId(r));
        if (member(c, r.uid) == null) throw new Fail(403, "加入读书会后才能发布动态");
        if (!c.getBooleanValue("allowTrends") && c.getLongValue("masterId") != r.uid) throw new Fail(403, "该读书会仅圈主可发布动态");
        String content = str(r.in.get("content")).trim();
        if (content.isEmpty()) throw new Fail(400, "请输入动态内容");
        if (content.length() > 2000) throw new Fail(400, "动态内容不能超过2000字");
        String images = str(r.in.get("images")).trim();
        List<String> bookIds = splitIds(str(r.in.get("bookId")));
        String type = str(r.in.get("type")).isEmpty() ? "30" : str(r.in.get("type"));
        if (!List.of("10", "20", "30").contains(type)) throw new Fail(400, "不支持的动态类型: " + type);
        if (type.equals("20") && bookIds.isEmpty()) throw new Fail(400, "请选择图书");
        if (type.equals("10") && images.isEmpty()) throw new Fail(400, "请上传图片");
        int maxBooks = config.getIntValue("booksMaxNum");
        if (maxBooks > 0 && bookIds.size() > maxBooks) throw new Fail(400, "最多添加" + maxBooks + "本图书");
        for (String b : bookIds) if (book(b) == null) throw new Fail(404, "图书不存在: " + b);
        JSONObject t = new JSONObject();
        t.put("id", nextId(trends, "id", 5001));
        t.put("partyId", c.getLongValue("id"));
        t.put("authorId", r.uid);
        t.put("type", type);
        t.put("content", content);
        t.put("images", images.replaceAll(",+$", ""));
        t.put("bookIds", new JSONArray(new ArrayList<>(bookIds)));
        t.put("time", LocalDateTime.now().format(TIME));
        t.put("likesCount", 0);
        t.put("likedBy", new JSONArray());
        t.put("commentCount", 0);
        trends.add(t);
        JSONObject m = member(c, r.uid);
        if (m.getLongValue("lastRead") == t.getLongValue("id") - 1) m.put("lastRead", t.getLongValue("id"));
        return Reply.ok(true, "发布成功");
    }

    Reply findTrends(Req r) {
        JSONObject c = club(modelPartyId(r));
        List<JSONObject> rows = trends.stream().filter(t -> t.getLongValue("partyId") == c.getLongValue("id"))
                .sorted(Comparator.comparingLong((JSONObject t) -> t.getLongValue("id")).reversed())
                .collect(Collectors.toList());
        JSONObject page = page(rows, r.in, 20, t -> trendJson(t, c, r.uid));
        markRead(c, r.uid);
        return Reply.ok(page);
    }

    Reply like(Req r) {
        JSONObject c = club(partyId(r));
        int type = intOf(r.in.get("type"), 1, "type");
        long dataId = longOf(first(r.in, "dataId", "id"), -1, "dataId");
        if (!c.getBooleanValue("allowLike")) throw new Fail(403, "该读书会未开启点赞");
        List<JSONObject> src = type == 2 ? bookLists : trends;
        JSONObject t = find(src, "id", dataId);
        if (t == null || t.getLongValue("partyId") != c.getLongValue("id")) throw new Fail(404, type == 2 ? "书单不存在" : "动态不存在或已删除");
        Object flag = first(r.in, "isUnLike", "unLike");
        boolean liked = setLike(t, r.uid, flag == null ? null : !boolOf(flag));
        return Reply.ok(liked);
    }

    Reply deleteTrends(Req r) {
        long id = longOf(first(r.in, "id", "dataId"), -1, "id");
        JSONObject t = find(trends, "id", id);
        if (t == null) throw new Fail(404, "动态不存在或已删除");
        JSONObject c = find(clubs, "id", t.getLongValue("partyId"));
        boolean master = c != null && c.getLongValue("masterId") == r.uid;
        if (t.getLongValue("authorId") != r.uid && !master) throw new Fail(403, "只能删除自己的动态");
        trends.remove(t);
        return Reply.ok(true, "删除成功");
    }

    Reply findActivity(Req r) {
        JSONObject c = club(modelPartyId(r));
        String type = str(model(r.in).get("type")).trim();
        boolean master = c.getLongValue("masterId") == r.uid;
        List<JSONObject> rows = activitiesOf(c, master).stream()
                .filter(a -> type.isEmpty() || type.equals(str(a.get("type"))))
                .collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 20, this::activityJson));
    }

    Reply findUsers(Req r) {
        JSONObject c = club(modelPartyId(r));
        long master = c.getLongValue("masterId");
        List<JSONObject> rows = members.stream().filter(m -> m.getLongValue("partyId") == c.getLongValue("id"))
                .sorted(Comparator.comparing((JSONObject m) -> m.getLongValue("userId") != master)
                        .thenComparing(m -> str(m.get("createdTime"))))
                .collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 20, m -> memberJson(m, c)));
    }

    Reply deleteUsers(Req r) {
        JSONObject c = club(partyId(r));
        requireMaster(c, r.uid);
        long target = longOf(r.in.get("userId"), -1, "userId");
        if (target == c.getLongValue("masterId")) throw new Fail(403, "不能移除圈主");
        JSONObject m = member(c, target);
        if (m == null) throw new Fail(404, "该用户不是读书会成员");
        members.remove(m);
        return Reply.ok(true, "已移除");
    }

    Reply findBookList(Req r) {
        JSONObject c = club(modelPartyId(r));
        return Reply.ok(page(bookListsOf(c), r.in, 20, b -> bookListJson(b, c, r.uid)));
    }

    Reply saveBookList(Req r) {
        JSONObject c = club(partyId(r));
        requireMaster(c, r.uid);
        String name = str(first(r.in, "name", "title")).trim();
        if (name.isEmpty()) throw new Fail(400, "请输入书单名称");
        List<String> ids = splitIds(str(r.in.get("bookId")));
        if (ids.isEmpty()) throw new Fail(400, "书单至少包含一本书");
        for (String b : ids) if (book(b) == null) throw new Fail(404, "图书不存在: " + b);
        JSONObject b;
        if (r.in.get("id") != null && !str(r.in.get("id")).isEmpty()) {
            b = find(bookLists, "id", longOf(r.in.get("id"), -1, "id"));
            if (b == null || b.getLongValue("partyId") != c.getLongValue("id")) throw new Fail(404, "书单不存在");
        } else {
            b = new JSONObject();
            b.put("id", nextId(bookLists, "id", 6001));
            b.put("partyId", c.getLongValue("id"));
            b.put("authorId", r.uid);
            b.put("order", bookListsOf(c).stream().mapToInt(x -> x.getIntValue("order")).max().orElse(0) + 1);
            b.put("time", LocalDateTime.now().format(TIME));
            b.put("likesCount", 0);
            b.put("likedBy", new JSONArray());
            b.put("commentCount", 0);
            bookLists.add(b);
        }
        b.put("name", name);
        b.put("content", str(r.in.get("content")).trim());
        b.put("bookIds", new JSONArray(new ArrayList<>(ids)));
        return Reply.ok(b.getLongValue("id"), "保存成功");
    }

    Reply removeBookList(Req r) {
        JSONObject b = ownBookList(r);
        bookLists.remove(b);
        return Reply.ok(true, "已删除");
    }

    Reply toppingBookList(Req r) {
        JSONObject b = ownBookList(r);
        JSONObject c = find(clubs, "id", b.getLongValue("partyId"));
        List<JSONObject> rest = bookListsOf(c);
        rest.remove(b);
        rest.add(0, b);
        for (int i = 0; i < rest.size(); i++) rest.get(i).put("order", i + 1);
        return Reply.ok(true, "已置顶");
    }

    private JSONObject ownBookList(Req r) {
        JSONObject c = club(partyId(r));
        requireMaster(c, r.uid);
        JSONObject b = find(bookLists, "id", longOf(first(r.in, "listId", "id"), -1, "listId"));
        if (b == null || b.getLongValue("partyId") != c.getLongValue("id")) throw new Fail(404, "书单不存在");
        return b;
    }

    Reply dismissParty(Req r) {
        JSONObject c = club(partyId(r));
        requireMaster(c, r.uid);
        long id = c.getLongValue("id");
        clubs.remove(c);
        members.removeIf(m -> m.getLongValue("partyId") == id);
        trends.removeIf(t -> t.getLongValue("partyId") == id);
        bookLists.removeIf(b -> b.getLongValue("partyId") == id);
        activities.removeIf(a -> a.getLongValue("partyId") == id);
        return Reply.ok(true, "读书会已解散");
    }

    // ---------------------------------------------------------------- uploads and books

    Reply upload(Req r) {
        if (r.fileBytes == null || r.fileBytes.length == 0) throw new Fail(400, "请选择要上传的文件");
        int max = config.getIntValue("uploadMaxBytes") > 0 ? config.getIntValue("uploadMaxBytes") : 10 * 1024 * 1024;
        if (r.fileBytes.length > max) throw new Fail(413, "文件过大");
        String ext = extOf(r.fileName, r.fileType);
        String name = "u" + (files.size() + 1) + "_" + System.currentTimeMillis() + ext;
        files.put(name, r.fileBytes);
        JSONObject o = new JSONObject(true);
        o.put("path", baseUrl + "/files/" + name);
        o.put("name", r.fileName == null ? name : r.fileName);
        o.put("size", r.fileBytes.length);
        return Reply.ok(o, "上传成功");
    }

    byte[] file(String name) {
        return files.get(name);
    }

    static String extOf(String fileName, String type) {
        if (fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) return fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        return t.contains("png") ? ".png" : t.contains("gif") ? ".gif" : t.contains("webp") ? ".webp" : t.contains("jpeg") || t.contains("jpg") ? ".jpg" : ".bin";
    }

    static String mimeOf(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif" : p.endsWith(".webp") ? "image/webp"
                : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    Reply books(Req r) {
        String kw = str(first(model(r.in), "keyword") != null ? model(r.in).get("keyword") : first(r.in, "keyword")).trim();
        List<JSONObject> rows = books.stream().filter(b -> kw.isEmpty() || b.getString("bookName").contains(kw)
                || str(b.get("bookAuthors")).contains(kw)).collect(Collectors.toList());
        return Reply.ok(page(rows, r.in, 20, b -> bookJson(str(b.get("bookId")))));
    }

    // ---------------------------------------------------------------- JSON shapes

    private JSONObject clubInfo(JSONObject c, long uid, boolean reference, boolean withTabs) {
        JSONObject o = new JSONObject(true);
        long master = c.getLongValue("masterId");
        o.put("id", c.getLongValue("id"));
        o.put("tenantId", c.getLongValue("tenantId"));
        o.put("tenantName", c.getString("tenantName"));
        o.put("avatar", c.getString("avatar"));
        o.put("banner", c.getString("banner"));
        o.put("name", c.getString("name"));
        o.put("intro", c.getString("intro"));
        o.put("partyNo", str(c.get("partyNo")));
        o.put("speechRules", c.getString("speechRules"));
        o.put("userId", String.valueOf(master));
        o.put("userNumber", userNumber(c));
        o.put("join", member(c, uid) != null);
        o.put("master", master == uid);
        o.put("official", c.getBooleanValue("official"));
        o.put("author", authorUser(master));
        o.put("grade", gradeJson(c.getIntValue("grade")));
        List<JSONObject> sel = new ArrayList<>();
        JSONArray tags = c.getJSONArray("tags");
        if (tags != null) for (Object t : tags) {
            JSONObject tj = tagJson(longOf(t, -1, "tags"));
            if (tj != null) sel.add(tj);
        }
        o.put("selectTags", sel);
        for (String k : List.of("allowComments", "allowLike", "allowSearch", "allowJoin", "excuse", "allowTrends")) {
            o.put(k, c.getBooleanValue(k));
        }
        o.put("havePassword", !str(c.get("password")).isEmpty());
        o.put("booksMaxNum", config.getIntValue("booksMaxNum"));
        if (reference) putConfig(o);
        if (withTabs) o.put("tabs", tabs(c, uid));
        return o;
    }

    private List<JSONObject> tabs(JSONObject c, long uid) {
        Map<String, String> names = Map.of("10", "动态", "11", "书单", "12", "活动", "13", "成员");
        JSONArray codes = c.getJSONArray("tabs");
        List<String> list = codes == null ? List.of("10", "11", "12", "13") : codes.stream().map(GroupState::str).collect(Collectors.toList());
        List<JSONObject> out = new ArrayList<>();
        for (String code : list) {
            JSONObject t = new JSONObject(true);
            t.put("name", names.getOrDefault(code, code));
            t.put("tab", code);
            if (code.equals("12")) {
                List<JSONObject> acts = activitiesOf(c, c.getLongValue("masterId") == uid);
                List<JSONObject> child = new ArrayList<>();
                JSONObject all = new JSONObject(true);
                all.put("name", "全部");
                all.put("num", acts.size());
                all.put("type", "");
                child.add(all);
                JSONArray types = config.getJSONArray("activityTypes");
                if (types != null) for (int i = 0; i < types.size(); i++) {
                    String ty = str(types.getJSONObject(i).get("type"));
                    long n = acts.stream().filter(a -> ty.equals(str(a.get("type")))).count();
                    if (n == 0) continue;
                    JSONObject ct = new JSONObject(true);
                    ct.put("name", types.getJSONObject(i).getString("name"));
                    ct.put("num", n);
                    ct.put("type", ty);
                    child.add(ct);
                }
                t.put("childTabs", child);
            }
            out.add(t);
        }
        return out;
    }

    private JSONObject clubItem(JSONObject c, long uid) {
        JSONObject o = clubInfo(c, uid, false, false);
        o.put("unread", unread(c, uid));
        JSONObject last = trends.stream().filter(t -> t.getLongValue("partyId") == c.getLongValue("id"))
                .max(Comparator.comparingLong(t -> t.getLongValue("id"))).orElse(null);
        o.put("lastTrends", last == null ? null : trendJson(last, c, uid));
        return o;
    }

    private JSONObject trendJson(JSONObject t, JSONObject c, long uid) {
        JSONObject o = new JSONObject(true);
        long author = t.getLongValue("authorId");
        o.put("id", t.getLongValue("id"));
        o.put("partyId", t.getLongValue("partyId"));
        o.put("type", str(t.get("type")));
        o.put("author", authorUser(author));
        o.put("master", author == c.getLongValue("masterId"));
        o.put("time", t.getString("time"));
        o.put("clientTime", clientTime(t.getString("time")));
        o.put("content", t.getString("content"));
        o.put("chapterContent", t.getString("chapterContent"));
        List<JSONObject> bs = booksOf(t);
        o.put("book", bs.isEmpty() ? null : bs.get(0));
        o.put("books", bs);
        String images = t.getString("images");
        o.put("images", images == null || images.isEmpty() ? null : images);
        o.put("video", t.getJSONObject("video"));
        o.put("commentCount", t.getIntValue("commentCount"));
        o.put("likesCount", t.getIntValue("likesCount"));
        o.put("like", likedBy(t).contains(uid));
        return o;
    }

    private JSONObject bookListJson(JSONObject b, JSONObject c, long uid) {
        JSONObject o = trendJson(b, c, uid);
        o.put("name", b.getString("name"));
        o.put("title", b.getString("name"));
        o.put("bookNum", ((List<?>) o.get("books")).size());
        o.put("order", b.getIntValue("order"));
        o.put("top", !bookListsOf(c).isEmpty() && bookListsOf(c).get(0) == b);
        return o;
    }

    private JSONObject noteJson(JSONObject n, long uid) {
        JSONObject o = new JSONObject(true);
        o.put("noteId", n.getLongValue("noteId"));
        o.put("syncKey", n.getLongValue("syncKey"));
        o.put("type", n.getIntValue("type"));
        JSONObject u = user(n.getLongValue("authorId"));
        JSONObject a = new JSONObject(true);
        a.put("id", u.getLongValue("id"));
        a.put("avatar", u.getString("avatar"));
        a.put("nickName", u.getString("nickName"));
        o.put("author", a);
        o.put("recommend", n.getIntValue("recommend"));
        o.put("time", n.getString("time"));
        o.put("content", n.getString("content"));
        o.put("chapterContent", n.getString("chapterContent"));
        JSONObject b = bookJson(str(n.get("bookId")));
        o.put("bookId", str(n.get("bookId")));
        o.put("bookCoverUrl", b == null ? null : b.getString("bookCoverUrl"));
        o.put("bookName", b == null ? null : b.getString("bookName"));
        o.put("bookAuthors", b == null ? null : b.getString("bookAuthors"));
        o.put("shareCount", n.getIntValue("shareCount"));
        o.put("commentsCount", n.getIntValue("commentsCount"));
        o.put("likesCount", n.getIntValue("likesCount"));
        o.put("like", likedBy(n).contains(uid));
        return o;
    }

    private JSONObject activityJson(JSONObject a) {
        Map<String, String> states = Map.of("10", "草稿", "20", "待审核", "30", "进行中", "40", "已结束", "50", "已下架");
        JSONObject o = new JSONObject(true);
        String type = str(a.get("type"));
        String typeStr = type;
        JSONArray types = config.getJSONArray("activityTypes");
        if (types != null) for (int i = 0; i < types.size(); i++) {
            if (type.equals(str(types.getJSONObject(i).get("type")))) typeStr = types.getJSONObject(i).getString("name");
        }
        String status = str(a.get("status"));
        o.put("id", a.getLongValue("id"));
        o.put("partyId", a.getLongValue("partyId"));
        o.put("coverImg", a.getString("coverImg"));
        o.put("type", type);
        o.put("typeStr", typeStr);
        o.put("name", a.getString("name"));
        String start = str(a.get("startDate")), end = str(a.get("endDate"));
        o.put("dateStr", end.isEmpty() ? start : start + " 至 " + end);
        o.put("bookTitle", a.getString("bookTitle"));
        o.put("status", status);
        o.put("stateStr", states.getOrDefault(status, status));
        o.put("jumpType", a.get("jumpType"));
        o.put("href", a.getString("href"));
        return o;
    }

    private JSONObject memberJson(JSONObject m, JSONObject c) {
        long uid = m.getLongValue("userId");
        JSONObject o = authorUser(uid);
        o.put("createdTime", str(m.get("createdTime")).length() >= 10 ? str(m.get("createdTime")).substring(0, 10) : str(m.get("createdTime")));
        int min = m.getIntValue("readMinutes");
        o.put("readerMinStr", min < 60 ? "阅读" + min + "分钟" : "阅读" + (min / 60) + "小时" + (min % 60 == 0 ? "" : (min % 60) + "分钟"));
        o.put("bookNumber", m.getIntValue("bookNumber"));
        o.put("notesNumber", trends.stream().filter(t -> t.getLongValue("partyId") == c.getLongValue("id") && t.getLongValue("authorId") == uid).count());
        o.put("master", uid == c.getLongValue("masterId"));
        return o;
    }

    private JSONObject authorUser(long uid) {
        JSONObject u = user(uid);
        JSONObject o = new JSONObject(true);
        o.put("userId", uid);
        o.put("avatar", u.getString("avatar"));
        o.put("nickName", u.getString("nickName"));
        return o;
    }

    private JSONObject bookJson(String id) {
        JSONObject b = book(id);
        if (b == null) return null;
        JSONObject o = new JSONObject(true);
        o.put("bookId", str(b.get("bookId")));
        o.put("bookName", b.getString("bookName"));
        o.put("bookAuthors", b.getString("bookAuthors"));
        o.put("bookCoverUrl", b.getString("bookCoverUrl"));
        return o;
    }

    private List<JSONObject> booksOf(JSONObject t) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = t.getJSONArray("bookIds");
        if (ids != null) for (Object id : ids) {
            JSONObject b = bookJson(str(id));
            if (b != null) out.add(b);
        }
        return out;
    }

    private JSONObject gradeJson(int grade) {
        JSONArray gs = config.getJSONArray("grades");
        if (gs != null) for (int i = 0; i < gs.size(); i++) {
            if (gs.getJSONObject(i).getIntValue("grade") == grade) return gs.getJSONObject(i).clone();
        }
        return null;
    }

    private JSONObject tagJson(long id) {
        JSONArray ts = config.getJSONArray("tags");
        if (ts != null) for (int i = 0; i < ts.size(); i++) {
            if (ts.getJSONObject(i).getLongValue("id") == id) return ts.getJSONObject(i).clone();
        }
        return null;
    }

    private static String clientTime(String time) {
        if (time == null) return null;
        try {
            LocalDateTime t = LocalDateTime.parse(time, TIME);
            return t.getYear() == LocalDate.now().getYear() ? t.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")) : t.format(DAY);
        } catch (DateTimeParseException e) {
            return time;
        }
    }

    // ---------------------------------------------------------------- lookups and rules

    JSONObject user(long uid) {
        JSONObject u = find(users, "id", uid);
        if (u == null) {
            u = new JSONObject();
            u.put("id", uid);
            u.put("nickName", "读者" + uid);
            u.put("tenantId", users.isEmpty() ? 1 : users.get(0).getLongValue("tenantId"));
            u.put("tenantName", users.isEmpty() ? null : users.get(0).getString("tenantName"));
            u.put("certified", false);
            users.add(u);
        }
        return u;
    }

    private JSONObject book(String id) {
        for (JSONObject b : books) if (str(b.get("bookId")).equals(id)) return b;
        return null;
    }

    private JSONObject club(long id) {
        JSONObject c = find(clubs, "id", id);
        if (c == null) throw new Fail(404, "读书会不存在或已解散");
        return c;
    }

    private JSONObject member(JSONObject c, long uid) {
        long id = c.getLongValue("id");
        for (JSONObject m : members) if (m.getLongValue("partyId") == id && m.getLongValue("userId") == uid) return m;
        return null;
    }

    private void requireMaster(JSONObject c, long uid) {
        if (c.getLongValue("masterId") != uid) throw new Fail(403, "只有圈主可以进行此操作");
    }

    private boolean visible(JSONObject c, JSONObject u) {
        return c.getIntValue("grade") != 2 || c.getLongValue("tenantId") == u.getLongValue("tenantId");
    }

    private int userNumber(JSONObject c) {
        long id = c.getLongValue("id");
        return (int) members.stream().filter(m -> m.getLongValue("partyId") == id).count();
    }

    private int trendCount(JSONObject c) {
        long id = c.getLongValue("id");
        return (int) trends.stream().filter(t -> t.getLongValue("partyId") == id).count();
    }

    private int unread(JSONObject c, long uid) {
        JSONObject m = member(c, uid);
        if (m == null) return 0;
        long last = m.getLongValue("lastRead");
        long id = c.getLongValue("id");
        return (int) trends.stream().filter(t -> t.getLongValue("partyId") == id && t.getLongValue("id") > last
                && t.getLongValue("authorId") != uid).count();
    }

    private void markRead(JSONObject c, long uid) {
        JSONObject m = member(c, uid);
        if (m != null) m.put("lastRead", Math.max(m.getLongValue("lastRead"), maxTrendId()));
    }

    private long maxTrendId() {
        return trends.stream().mapToLong(t -> t.getLongValue("id")).max().orElse(0);
    }

    private List<JSONObject> activitiesOf(JSONObject c, boolean master) {
        Set<String> open = Set.of("30", "40");
        return activities.stream().filter(a -> a.getLongValue("partyId") == c.getLongValue("id"))
                .filter(a -> master || open.contains(str(a.get("status"))))
                .sorted(Comparator.comparing((JSONObject a) -> str(a.get("startDate"))).reversed()
                        .thenComparing(Comparator.comparingLong((JSONObject a) -> a.getLongValue("id")).reversed()))
                .collect(Collectors.toList());
    }

    private List<JSONObject> bookListsOf(JSONObject c) {
        return bookLists.stream().filter(b -> b.getLongValue("partyId") == c.getLongValue("id"))
                .sorted(Comparator.comparingInt((JSONObject b) -> b.getIntValue("order")).thenComparingLong(b -> -b.getLongValue("id")))
                .collect(Collectors.toList());
    }

    private static Set<Long> likedBy(JSONObject o) {
        Set<Long> s = new LinkedHashSet<>();
        JSONArray a = o.getJSONArray("likedBy");
        if (a != null) for (Object x : a) s.add(longOf(x, -1, "likedBy"));
        return s;
    }

    /** Sets (true/false) or toggles (null) the user's like; the count follows and never drops below zero. */
    private static boolean setLike(JSONObject o, long uid, Boolean want) {
        Set<Long> s = likedBy(o);
        boolean now = s.contains(uid);
        boolean target = want == null ? !now : want;
        if (target != now) {
            if (target) s.add(uid);
            else s.remove(uid);
            o.put("likesCount", Math.max(0, o.getIntValue("likesCount") + (target ? 1 : -1)));
            o.put("likedBy", new JSONArray(new ArrayList<>(s)));
        }
        return target;
    }

    // ---------------------------------------------------------------- parameters and paging

    private long partyId(Req r) {
        return longOf(first(r.in, "partyId", "id"), -1, "partyId");
    }

    private long modelPartyId(Req r) {
        JSONObject m = model(r.in);
        Object v = first(m, "partyId", "id");
        if (v == null || str(v).isEmpty()) v = first(r.in, "partyId", "id");
        return longOf(v, -1, "partyId");
    }

    private static JSONObject model(JSONObject in) {
        Object m = in.get("model");
        if (m instanceof JSONObject) return (JSONObject) m;
        if (m instanceof String && ((String) m).trim().startsWith("{")) return JSON.parseObject((String) m);
        return new JSONObject();
    }

    private static Object first(JSONObject in, String... keys) {
        for (String k : keys) {
            Object v = in.get(k);
            if (v != null && !(v instanceof String && ((String) v).isEmpty())) return v;
        }
        return null;
    }

    private static int current(JSONObject in) {
        int c = intOf(in.get("current"), 1, "current");
        if (c < 1) throw new Fail(400, "current 必须从1开始");
        return c;
    }

    private static int size(JSONObject in, int def) {
        int s = intOf(in.get("size"), def, "size");
        if (s < 1 || s > 200) throw new Fail(400, "size 必须在1到200之间");
        return s;
    }

    private static <T> JSONObject page(List<T> rows, JSONObject in, int defSize, Function<T, JSONObject> conv) {
        int current = current(in);
        int size = size(in, defSize);
        int from = Math.min(rows.size(), (current - 1) * size);
        List<JSONObject> recs = rows.subList(from, Math.min(rows.size(), from + size)).stream().map(conv).collect(Collectors.toList());
        return pager(recs, current, size, rows.size());
    }

    private static JSONObject pager(List<JSONObject> recs, int current, int size, int total) {
        JSONObject p = new JSONObject(true);
        p.put("records", recs);
        p.put("current", current);
        p.put("pages", (total + size - 1) / size);
        p.put("size", size);
        p.put("total", total);
        return p;
    }

    private static long nextId(List<JSONObject> rows, String key, long start) {
        return Math.max(start, rows.stream().mapToLong(x -> x.getLongValue(key)).max().orElse(0) + 1);
    }

    private static JSONObject find(List<JSONObject> rows, String key, long id) {
        for (JSONObject o : rows) if (o.getLongValue(key) == id) return o;
        return null;
    }

    private static List<String> splitIds(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split("[,，\\s]+")) if (!p.isEmpty() && !out.contains(p)) out.add(p);
        return out;
    }

    static String str(Object v) {
        if (v == null) return "";
        return v.toString();
    }

    static long longOf(Object v, long def, String name) {
        if (v == null || (v instanceof String && ((String) v).trim().isEmpty())) {
            if (def < 0) throw new Fail(400, "缺少参数 " + name);
            return def;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数 " + name + " 格式不正确: " + v);
        }
    }

    static int intOf(Object v, int def, String name) {
        return (int) longOf(v, def, name);
    }

    static boolean boolOf(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        String s = str(v).trim().toLowerCase(Locale.ROOT);
        return s.equals("true") || s.equals("1") || s.equals("yes");
    }
}
