// Stand-in for the host app's VisibleSelectDialog (the host app is absent).
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet to choose who can see a post: 1 public, 2 organisation, 3 private. The current
 * choice is ticked; a tap reports the chosen value.
 */
public class VisibleSelectDialog extends BaseDialog {
    private static final int[] VALUES = {1, 2, 3};
    private static final String[] LABELS = {"公开", "机构", "私密"};
    private OnItemClick itemClickListener;

    public interface OnItemClick {
        void onItemClick(View itemView, int visible, BaseDialog dialog);
    }

    public VisibleSelectDialog(Context context, int visible) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < VALUES.length; i++) {
            int value = VALUES[i];
            TextView item = CenterCommentDialog.button(context, LABELS[i] + (value == visible ? "  \u2713" : ""), Color.BLACK);
            item.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, value, this);
                } else {
                    dismiss();
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54)));
        }
        TextView cancel = CenterCommentDialog.button(context, "取消", Color.DKGRAY);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54)));
        setContentView(root);
    }

    public void setItemClickListener(OnItemClick listener) {
        this.itemClickListener = listener;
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
