// Stand-in for the host app's BottomLineDialog (the host app is absent).
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A bottom sheet of text rows: a title row, the data rows, then a cancel row. */
public class BottomLineDialog extends BaseDialog {
    private final LinearLayout root;
    private TextInfo title;
    private TextInfo[] data = new TextInfo[0];
    private TextInfo clear;

    public static class TextInfo {
        public View.OnClickListener listener;
        private int textHeight;
        private String text;
        private Typeface typeface;

        public TextInfo() {
        }

        public TextInfo setTextHeight(int textHeight) {
            this.textHeight = textHeight;
            return this;
        }

        public TextInfo setText(String text) {
            this.text = text;
            return this;
        }

        public TextInfo setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public TextInfo setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public BottomLineDialog(Context context) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
    }

    public void setTitle(TextInfo title) {
        this.title = title;
        rebuild();
    }

    public void setDataView(TextInfo[] data) {
        this.data = data == null ? new TextInfo[0] : data;
        rebuild();
    }

    public void setClear(TextInfo clear) {
        this.clear = clear;
        rebuild();
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    private void rebuild() {
        root.removeAllViews();
        if (title != null) addRow(title, null);
        for (TextInfo info : data) {
            if (info != null) addRow(info, null);
        }
        if (clear != null) {
            View gap = new View(getContext());
            gap.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
            root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            addRow(clear, "取消");
        }
    }

    private void addRow(TextInfo info, String fallback) {
        if (root.getChildCount() > 0 && info != clear) {
            View line = new View(getContext());
            line.setBackgroundColor(Color.rgb(0xE5, 0xE5, 0xE5));
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView row = new TextView(getContext());
        row.setText(info.text != null ? info.text : fallback);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER);
        if (info.typeface != null) row.setTypeface(info.typeface);
        row.setOnClickListener(v -> {
            if (info.listener != null) {
                info.listener.onClick(v);
            } else {
                dismiss();
            }
        });
        int height = info.textHeight > 0 ? info.textHeight : dp(54);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
