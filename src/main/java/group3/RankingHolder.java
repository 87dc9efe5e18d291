/*
 * Holds a fixed ranking section: a title with a more link and three buttons, all wired to one
 * listener. Content is set once in the constructor; bindData only refreshes the row position tags.
 */
package group3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.ui.TitleLayout;

public class RankingHolder extends RecyclerView.ViewHolder {
    private TitleLayout title;
    private LinearLayout button1;
    private LinearLayout button2;
    private LinearLayout button3;
    public RankingHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        title = itemView.findViewById(R.id.item_title);
        button1 = itemView.findViewById(R.id.bt1);
        button2 = itemView.findViewById(R.id.bt2);
        button3 = itemView.findViewById(R.id.bt3);

        // The title and its more link both carry type 23, so a tap on either is reported the same
        // way; the buttons get 24, 25 and 26.
        title.moreText.setTag(R.id.dynamic_item_type,23);
        title.setTag(R.id.dynamic_item_type,23);
        button1.setTag(R.id.dynamic_item_type,24);
        button2.setTag(R.id.dynamic_item_type,25);
        button3.setTag(R.id.dynamic_item_type,26);

        title.bindTitle("读书会榜单","更多",listener);
        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        button3.setOnClickListener(listener);
    }

    public static RankingHolder create(Context context, View.OnClickListener listener){
        // Inflated with a null parent, so the layout root's own layout_ attributes are not
        // applied.
        return new RankingHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_holder7_layout,null),listener);
    }
    public void bindData(Object data, int lastPosition, int position, boolean allNotification){
        title.moreText.setTag(R.id.dynamic_item_position,position);
        title.setTag(R.id.dynamic_item_position,position);

        // Every button gets the same row position; their type tags tell them apart.
        button1.setTag(R.id.dynamic_item_position,position);
        button2.setTag(R.id.dynamic_item_position,position);
        button3.setTag(R.id.dynamic_item_position,position);
    }
}
