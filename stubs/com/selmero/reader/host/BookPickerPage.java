// Stand-in for the book picker web page (/pages/party/choicebooks; the host's web view is absent): it
// lists the books it fetches from the server, and 确定 hands the ticked ones back as "content".
package com.selmero.reader.host;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BookPickerPage extends HostPage {
    protected final List<JSONObject> books = new ArrayList<>();
    protected final Set<String> chosen = new LinkedHashSet<>();
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        root.addView(scroll, root.getChildCount() - 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        post(new JSONObject().fluentPut("current", 1).fluentPut("size", 200), "/api/front/books/list", page -> {
            books.addAll(page.getRecords());
            showBooks();
        });
        return root;
    }

    protected void showBooks() {
        list.removeAllViews();
        for (JSONObject book : books) {
            String id = book.getString("bookId");
            CheckBox box = new CheckBox(getContext());
            box.setText(book.getString("bookName"));
            box.setChecked(chosen.contains(id));
            box.setOnCheckedChangeListener((view, checked) -> {
                if (checked) chosen.add(id);
                else chosen.remove(id);
            });
            list.addView(box);
        }
    }

    @Override
    protected void onOk() {
        JSONArray content = new JSONArray();
        for (JSONObject book : books) {
            if (chosen.contains(book.getString("bookId"))) content.add(book);
        }
        finishWith(new Intent().putExtra("content", content.toJSONString()));
    }

    /** A value of the page's href query, or null. */
    protected String query(String key) {
        String href = getArguments().getString("href", "");
        for (String pair : href.substring(href.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return null;
    }

    protected interface Done<T> {
        void done(T data);
    }

    /** Posts body to path on the server, as the web page would; a refusal is toasted. */
    protected void post(JSONObject body, String path, Done<NetPagerInfo<JSONObject>> done) {
        send(body, path, new TypeReference<NetInfo<NetPagerInfo<JSONObject>>>() {
        }, done);
    }

    protected <T> void send(JSONObject body, String path, TypeReference<NetInfo<T>> type, Done<T> done) {
        new Fetcher.Build<NetInfo<T>>()
                .setDefHeadContent()
                .setJsonParams(body.toJSONString())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<T>>() {
                    @Override
                    public void showView(NetInfo<T> data, boolean isCache) {
                        done.done(data.getData());
                    }

                    @Override
                    public void showError(int code, String msg) {
                        PluginRely.showToast(msg);
                    }
                })
                .build(input -> JSONObject.parseObject(input, type))
                .fetch_Post(UrlManager.getBasePath() + path);
    }
}
