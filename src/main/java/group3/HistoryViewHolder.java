/*
 * Recycler holder for a history row made of a clear icon and a line of keyword chips rebuilt on
 * each bind. One click listener, supplied at creation, is attached to the clear icon and to every
 * chip. A view_click_type tag of 1 marks the icon and 2 marks a chip, which also carries its
 * keyword under view_click_obj. create inflates the row and wires the icon, and bindHistory must
 * then be called to fill in the chips.
 */
package group3;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.model.bean.HistoryInfo;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.ViewUtil;

import java.util.List;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private IconView clearIcon;
    private LinearLayout contentRoot;
    private final View.OnClickListener clickListener;

    public HistoryViewHolder(View view, View.OnClickListener clickListener) {
        super(view);
        contentRoot = view.findViewById(R.id.content_root);
        clearIcon = view.findViewById(R.id.iv_clear);
        this.clickListener=clickListener;
        clearIcon.setTag(R.id.view_click_type,1);
        clearIcon.setOnClickListener(clickListener);
    }

    /**
     * Builds one chip as a single line capped at 9 ems and ellipsized at the end, at least dp_56
     * wide with centered text. Short keywords get a uniform minimum size and long ones are cut off
     * with an ellipsis.
     */
    private TextView createKeywordView(Context context,HistoryInfo itemInfo){
        TextView textView =new TextView(context);
        textView.setBackground(ViewUtil.normalDrawable2(context.getResources().getDimensionPixelSize(R.dimen.dp_5),
                context.getResources().getColor(R.color.app_theme2_color)));
        int paddingLy=context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        int paddingSy=context.getResources().getDimensionPixelSize(R.dimen.dp_4);
        textView.setPadding(paddingLy,paddingSy,paddingLy,paddingSy);
        textView.setSingleLine(true);
        textView.setTextSize(12);
        textView.setTextColor(context.getResources().getColor(R.color.text_two_level_color));
        textView.setMaxEms(9);
        textView.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.dp_56));
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(itemInfo.getKeyword());
        return textView;
    }

    public static HistoryViewHolder create(Context context,View.OnClickListener clickListener){
        // Inflated with a null parent, so the layout_ attributes on the item layout's root element
        // are ignored.
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_layout,null),clickListener);
    }

    public void bindHistory(List<HistoryInfo> historyInfo,int position){
        // Old chips are removed first because a recycled holder would otherwise append a second
        // set; an empty list leaves the row with no chips.
        contentRoot.removeAllViews();
        for (int i=0;i<historyInfo.size();i++){
            TextView textView= createKeywordView(super.itemView.getContext(),historyInfo.get(i));
            textView.setTag(R.id.view_click_type,2);
            textView.setTag(R.id.view_click_obj,historyInfo.get(i).getKeyword());
            textView.setOnClickListener(clickListener);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // A dp_12 right margin separates the chips and also follows the last one.
            params.rightMargin=super.itemView.getResources().getDimensionPixelSize(R.dimen.dp_12);
            contentRoot.addView(textView,params);
        }
    }
}
