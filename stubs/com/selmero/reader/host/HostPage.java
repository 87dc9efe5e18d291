// Stand-in for the host's own pages and those of other programs (web pages, comment detail, image
// picker, viewers): it shows what it was given and hands back a result on 确定.
package com.selmero.reader.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;

public class HostPage extends BaseFragment {

    public static HostPage create(String url, Bundle bundle) {
        String href = bundle == null ? "" : String.valueOf(bundle.getString("href"));
        HostPage page = Router.makePageUrl("CommentDetailFragment").equals(url) ? new CommentDetailPage()
                : url != null && url.endsWith("/OperPictureFragment") ? new PicturePickerPage()
                : href.contains("/pages/party/choicebooks") ? new BookPickerPage()
                : href.contains("/pages/party/cBook") ? new BookListEditPage() : new HostPage();
        Bundle arguments = bundle == null ? new Bundle() : new Bundle(bundle);
        arguments.putString("hostPageUrl", url);
        page.setArguments(arguments);
        return page;
    }

    public String getUrl() {
        return getArguments().getString("hostPageUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = column();
        TextView text = new TextView(getContext());
        StringBuilder builder = new StringBuilder(String.valueOf(getUrl()));
        for (String key : getArguments().keySet()) {
            if (!key.equals("hostPageUrl")) {
                builder.append('\n').append(key).append(": ").append(getArguments().get(key));
            }
        }
        text.setText(builder);
        text.setTextColor(0xFF333333);
        Button ok = new Button(getContext());
        ok.setText("确定");
        ok.setOnClickListener(v -> onOk());
        root.addView(text);
        root.addView(ok);
        return root;
    }

    /** The page's white column that its views go in. */
    protected LinearLayout column() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        return root;
    }

    /** The page's own action on 确定; by default it closes with an empty result. */
    protected void onOk() {
        finishWith(new Intent());
    }

    /** Closes the page with RESULT_OK and the given data, as the real page would on its own action. */
    public void finishWith(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
