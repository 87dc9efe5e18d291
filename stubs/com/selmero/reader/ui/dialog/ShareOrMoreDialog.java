// Stand-in for the host app's ShareOrMoreDialog (the host app is absent).
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.util.DefaultThemeColorUtil;

/** A bottom sheet that shows what is being shared, one button per share channel, and cancel. */
public class ShareOrMoreDialog extends BaseDialog {
    private final TextView infoView;
    private final LinearLayout shareRow;
    private final Object detail;

    public ShareOrMoreDialog(Context context, Object detail) {
        super(context);
        this.detail = detail;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        infoView.setTextColor(Color.DKGRAY);
        infoView.setMaxLines(3);
        infoView.setPadding(pad, pad, pad, pad);
        infoView.setVisibility(View.GONE);
        root.addView(infoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        shareRow = new LinearLayout(context);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(shareRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = CenterCommentDialog.button(context, "取消", Color.BLACK);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54)));
        setContentView(root);
    }

    public ShareOrMoreDialog setOnThemeListener(DefaultThemeColorUtil theme) {
        return this;
    }

    public ShareOrMoreDialog showInfo(Object info) {
        Object shown = info != null ? info : detail;
        infoView.setText(shown == null ? "" : String.valueOf(shown));
        infoView.setVisibility(shown == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** One button per share channel number; a tap closes the sheet, since nothing is sent. */
    public ShareOrMoreDialog showShare(int[] types) {
        shareRow.removeAllViews();
        if (types == null) return this;
        for (int type : types) {
            TextView item = CenterCommentDialog.button(getContext(), "分享" + type, Color.DKGRAY);
            item.setTag(type);
            item.setOnClickListener(v -> dismiss());
            shareRow.addView(item, new LinearLayout.LayoutParams(0, dp(72), 1f));
        }
        return this;
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }
}
