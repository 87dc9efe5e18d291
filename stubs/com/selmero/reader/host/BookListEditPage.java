// Stand-in for the book-list editor web page (/pages/party/cBook; the host's web view is absent): a
// name, an intro and the books to put in; 确定 saves the club's book list (a new one, or the one in
// the href's id) on the server and closes.
package com.selmero.reader.host;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.model.bean.NetInfo;

public class BookListEditPage extends BookPickerPage {
    private EditText name;
    private EditText intro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        name = new EditText(getContext());
        name.setHint("书单名称");
        intro = new EditText(getContext());
        intro.setHint("书单简介");
        root.addView(name, 1);
        root.addView(intro, 2);
        if (query("id") != null) {
            JSONObject model = new JSONObject().fluentPut("partyId", query("partyId"));
            post(new JSONObject().fluentPut("current", 1).fluentPut("size", 200).fluentPut("model", model), "/api/front/reading/findBookList", page -> {
                for (JSONObject list : page.getRecords()) {
                    if (!list.getString("id").equals(query("id"))) continue;
                    name.setText(list.getString("name"));
                    intro.setText(list.getString("content"));
                    for (JSONObject book : list.getJSONArray("books").toJavaList(JSONObject.class)) {
                        chosen.add(book.getString("bookId"));
                    }
                    showBooks();
                }
            });
        }
        return root;
    }

    @Override
    protected void onOk() {
        JSONObject body = new JSONObject()
                .fluentPut("partyId", query("partyId"))
                .fluentPut("id", query("id"))
                .fluentPut("name", name.getText().toString())
                .fluentPut("content", intro.getText().toString())
                .fluentPut("bookId", String.join(",", chosen));
        send(body, "/api/front/reading/bookList/save", new TypeReference<NetInfo<Object>>() {
        }, id -> finishWith(new Intent()));
    }
}
