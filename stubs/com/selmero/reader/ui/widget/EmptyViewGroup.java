// Stand-in for the host app's EmptyViewGroup (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the state of a list: code 0 hides it, -1 network error (a tap reloads), -2 no data,
 * -3 loading. A button text shows the button returned by getBtView().
 */
public class EmptyViewGroup extends FrameLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_ERROR = -1;
    private static final int STATE_EMPTY = -2;
    private static final int STATE_LOADING = -3;

    private final ProgressBar progress;
    private final TextView textView;
    private final TextView btView;
    private OnReloadListener reloadListener;

    public interface OnReloadListener {
        void onReload();
    }

    public EmptyViewGroup(Context context) {
        this(context, null);
    }

    public EmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progress = new ProgressBar(context);
        box.addView(progress, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        textView.setPadding(pad, pad, pad, pad);
        box.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        btView = new TextView(context);
        btView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btView.setTextColor(Color.WHITE);
        btView.setGravity(Gravity.CENTER);
        btView.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(0x3F, 0x7E, 0xF6));
        bg.setCornerRadius(16 * density);
        btView.setBackground(bg);
        box.addView(btView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progress.setVisibility(GONE);
        btView.setVisibility(GONE);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }

    public View getBtView() {
        return btView;
    }

    public void handleEmptyView(int code, String msg) {
        handleEmptyView(code, msg, null, false);
    }

    public void handleEmptyView(int code, String msg, String buttonText) {
        handleEmptyView(code, msg, buttonText, false);
    }

    /** reloadOnTap: a tap also reloads in the no-data state (the error state always reloads). */
    public void handleEmptyView(int code, String msg, String buttonText, boolean reloadOnTap) {
        if (code == STATE_NONE) {
            setVisibility(GONE);
            setOnClickListener(null);
            setClickable(false);
            return;
        }
        setVisibility(VISIBLE);
        progress.setVisibility(code == STATE_LOADING ? VISIBLE : GONE);
        textView.setText(msg != null ? msg : defaultText(code));
        btView.setText(buttonText);
        btView.setVisibility(buttonText != null ? VISIBLE : GONE);
        boolean reload = code == STATE_ERROR || (code == STATE_EMPTY && reloadOnTap);
        if (reload) {
            setOnClickListener(v -> {
                if (reloadListener != null) {
                    handleEmptyView(STATE_LOADING, null);
                    reloadListener.onReload();
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(code == STATE_LOADING);
        }
    }

    private static String defaultText(int code) {
        switch (code) {
            case STATE_ERROR:
                return "网络错误，点击重试";
            case STATE_EMPTY:
                return "暂无数据";
            case STATE_LOADING:
                return "加载中...";
            default:
                return "";
        }
    }
}
