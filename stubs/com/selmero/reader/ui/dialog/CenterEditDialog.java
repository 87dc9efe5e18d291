// Stand-in for the host app's CenterEditDialog (the host app is absent).
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.callback.OnDialogClickListener;

/**
 * A centred input dialog: a title, a text field and left/right buttons (positions 0 and 1). The
 * clicked button carries the typed text as its tag.
 */
public class CenterEditDialog extends BaseDialog {
    private final TextView titleView;
    private final EditText editText;
    private final TextView leftView;
    private final TextView rightView;
    private OnDialogClickListener listener;

    public interface EditCall {
        void call(EditText edit);
    }

    public CenterEditDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(panel(12));
        int pad = dp(20);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setSingleLine();
        GradientDrawable field = new GradientDrawable();
        field.setColor(Color.rgb(0xF5, 0xF5, 0xF5));
        field.setCornerRadius(dp(6));
        editText.setBackground(field);
        editText.setPadding(dp(12), dp(10), dp(12), dp(10));
        LinearLayout.LayoutParams editLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editLp.setMargins(pad, dp(16), pad, pad);
        root.addView(editText, editLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftView = CenterCommentDialog.button(context, "取消", Color.DKGRAY);
        rightView = CenterCommentDialog.button(context, "确定", Color.rgb(0x3F, 0x7E, 0xF6));
        buttons.addView(leftView, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(rightView, new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        leftView.setOnClickListener(v -> click(0, v));
        rightView.setOnClickListener(v -> click(1, v));
        setContentView(root);
    }

    public CenterEditDialog edit(EditCall call) {
        call.call(editText);
        return this;
    }

    public CenterEditDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CenterEditDialog setLeft(String text) {
        leftView.setText(text);
        return this;
    }

    public CenterEditDialog setRight(String text) {
        rightView.setText(text);
        return this;
    }

    public CenterEditDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    private void click(int position, View view) {
        view.setTag(editText.getText().toString());
        if (listener != null) {
            listener.onClick(this, position, view);
        } else {
            dismiss();
        }
    }
}
