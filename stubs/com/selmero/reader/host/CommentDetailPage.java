// Stand-in for the host's comment detail page (Router.makePageUrl("CommentDetailFragment"), another program's
// page): it shows the note it was given (noteId) as the server holds it, lets the user comment on it, like it or
// delete it on the server, and hands back what the plugin reads: resultCode 1 with extra "type" 1 (deleted) or 2
// ("commentCount", "likeCount").
package com.selmero.reader.host;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.fetcher.Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;

import java.util.function.Consumer;

public class CommentDetailPage extends HostPage {
    private TextView noteView;
    private EditText input;
    private Button like;
    private Button delete;
    private JSONObject note;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = column();
        noteView = new TextView(getContext());
        noteView.setTextColor(0xFF333333);
        noteView.setText("加载中...");
        input = new EditText(getContext());
        input.setHint("写评论...");
        Button send = button("发表", v -> comment());
        like = button("赞", v -> like());
        delete = button("删除", v -> delete());
        delete.setVisibility(View.GONE);
        root.addView(noteView);
        root.addView(input);
        root.addView(send);
        root.addView(like);
        root.addView(delete);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        call("/api/front/books/note/detail", "POST", idJson(), this::show);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private long noteId() {
        return getArguments().getLong("noteId");
    }

    private String idJson() {
        JSONObject body = new JSONObject();
        body.put("noteId", noteId());
        return body.toJSONString();
    }

    /** Shows the note and keeps its counts as the result handed back on closing. */
    private void show(JSONObject data) {
        note = data;
        JSONObject author = data.getJSONObject("author");
        StringBuilder text = new StringBuilder();
        text.append(author == null ? "" : author.getString("nickName")).append("  ").append(data.getString("time"))
                .append('\n').append(data.getString("content"))
                .append("\n《").append(data.getString("bookName")).append("》")
                .append("\n评论 ").append(data.getIntValue("commentsCount")).append("  赞 ").append(data.getIntValue("likesCount"));
        JSONArray comments = data.getJSONArray("comments");
        for (int i = 0; comments != null && i < comments.size(); i++) {
            text.append('\n').append(comments.getJSONObject(i).getString("nickName")).append("：")
                    .append(comments.getJSONObject(i).getString("content"));
        }
        noteView.setText(text);
        like.setText(data.getBooleanValue("like") ? "取消赞" : "赞");
        boolean own = author != null && author.getLongValue("id") == UserDataManager.getInstance().getUserId();
        delete.setVisibility(own ? View.VISIBLE : View.GONE);
        Intent result = new Intent();
        result.putExtra("type", 2);
        result.putExtra("commentCount", data.getIntValue("commentsCount"));
        result.putExtra("likeCount", data.getIntValue("likesCount"));
        setResult(1, result);
    }

    private void comment() {
        if (note == null || input.getText().toString().trim().isEmpty()) {
            return;
        }
        JSONObject body = JSONObject.parseObject(idJson());
        body.put("content", input.getText().toString());
        call("/api/front/books/note/comment", "POST", body.toJSONString(), data -> {
            input.setText("");
            show(data);
        });
    }

    private void like() {
        if (note == null) {
            return;
        }
        Comment.likeStar(noteId(), 0L, 1, !note.getBooleanValue("like"), new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
            @Override
            public void showView(NetInfo<Boolean> data, boolean isCache) {
                call("/api/front/books/note/detail", "POST", idJson(), CommentDetailPage.this::show);
            }

            @Override
            public void showError(int code, String msg) {
                PluginRely.showToast(msg);
            }
        });
    }

    private void delete() {
        call("/api/front/books/note/delete", "DELETE", "[" + noteId() + "]", data -> {
            Intent result = new Intent();
            result.putExtra("type", 1);
            setResult(1, result);
            finish();
        });
    }

    private void call(String path, String method, String json, Consumer<JSONObject> done) {
        Fetcher<NetInfo<Object>> fetcher = new Fetcher.Build<NetInfo<Object>>()
                .setDefHeadContent()
                .setJsonParams(json)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {
                    @Override
                    public void showView(NetInfo<Object> data, boolean isCache) {
                        done.accept(data.getData() instanceof JSONObject ? (JSONObject) data.getData() : new JSONObject());
                    }

                    @Override
                    public void showError(int code, String msg) {
                        noteView.setText(msg);
                        PluginRely.showToast(msg);
                    }
                })
                .build(input -> JSONObject.parseObject(input, new TypeReference<NetInfo<Object>>() {
                }));
        if (method.equals("DELETE")) {
            fetcher.fetch_Delete(UrlManager.getBasePath() + path);
        } else {
            fetcher.fetch_Post(UrlManager.getBasePath() + path);
        }
    }
}
