// Stand-in for the host app's CenterCommentDialog (the host app is absent).
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.callback.OnDialogClickListener;

/**
 * A centred message dialog: an optional top icon, a title, a text, and either a left/right
 * button pair (type 0; positions 0 and 1) or one submit button (types 1 and 2; position 1).
 */
public class CenterCommentDialog extends BaseDialog {
    private final ImageView titleIcon;
    private final TextView titleView;
    private final TextView contentView;
    private final LinearLayout twoButtons;
    private final TextView leftView;
    private final TextView rightView;
    private final TextView submitView;
    private OnDialogClickListener listener;

    public interface ViewCall<V extends View> {
        void call(V view);
    }

    public CenterCommentDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(panel(12));
        int pad = dp(20);

        titleIcon = new ImageView(context);
        titleIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleIcon.setVisibility(View.GONE);
        root.addView(titleIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(80)));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.setMargins(pad, dp(12), pad, pad);
        root.addView(contentView, contentLp);

        twoButtons = new LinearLayout(context);
        twoButtons.setOrientation(LinearLayout.HORIZONTAL);
        leftView = button(context, "取消", Color.DKGRAY);
        rightView = button(context, "确定", Color.rgb(0x3F, 0x7E, 0xF6));
        twoButtons.addView(leftView, new LinearLayout.LayoutParams(0, dp(48), 1f));
        twoButtons.addView(rightView, new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(twoButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        submitView = button(context, "确定", Color.rgb(0x3F, 0x7E, 0xF6));
        submitView.setVisibility(View.GONE);
        root.addView(submitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        leftView.setOnClickListener(v -> click(0, v));
        rightView.setOnClickListener(v -> click(1, v));
        submitView.setOnClickListener(v -> click(1, v));
        setContentView(root);
    }

    /** 0: left and right buttons; 1: one submit button; 2: one submit button under a top icon. */
    public CenterCommentDialog showType(int type) {
        twoButtons.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        submitView.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        titleIcon.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        return this;
    }

    public CenterCommentDialog title(ViewCall<TextView> call) {
        call.call(titleView);
        return this;
    }

    public CenterCommentDialog titleIcon(ViewCall<ImageView> call) {
        call.call(titleIcon);
        return this;
    }

    public CenterCommentDialog content(ViewCall<TextView> call) {
        call.call(contentView);
        return this;
    }

    public CenterCommentDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CenterCommentDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public CenterCommentDialog setType2Submit(String text) {
        submitView.setText(text);
        return this;
    }

    public CenterCommentDialog setLeft(String text) {
        leftView.setText(text);
        return this;
    }

    public CenterCommentDialog setRight(String text) {
        rightView.setText(text);
        return this;
    }

    public CenterCommentDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    private void click(int position, View view) {
        if (listener != null) {
            listener.onClick(this, position, view);
        } else {
            dismiss();
        }
    }

    static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
