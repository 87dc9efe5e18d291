/*
 * Shows one member row in a club member list: circular avatar, shortened name, a stats line, a
 * master badge and an optional delete button. Four background drawables are built once per holder,
 * and bindData picks one by where the row sits, so adjacent rows read as one card with rounded
 * outer corners. Only the delete button takes the click listener, and it carries type and position
 * tags set during bind.
 */
package group3;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.group.R;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.util.StringUtil;
import com.selmero.reader.util.ViewUtil;

public class AuthorHolder extends RecyclerView.ViewHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView readTimeView;
    private TextView timeView;
    private TextView idView;
    private TextView deleteButton;
    private final Drawable topRounded;
    private final Drawable allRounded;
    private final Drawable plain;
    private final Drawable bottomRounded;

    public AuthorHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(R.id.tv_name);
        readTimeView = itemView.findViewById(R.id.tv_read_time);
        timeView = itemView.findViewById(R.id.tv_time);
        idView = itemView.findViewById(R.id.tv_id);
        deleteButton = itemView.findViewById(R.id.bt_delete);
        // The corner radius is the dp_10 dimension in pixels; the four shapes differ only in which
        // corners use it.
        int radius = itemView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        int bgColor = ContextCompat.getColor(itemView.getContext(),R.color.item_bg_color);
        topRounded = ViewUtil.radiusThemeDrawable(radius,radius,0,0,bgColor);
        plain = ViewUtil.radiusThemeDrawable(0,0,0,0,bgColor);
        bottomRounded = ViewUtil.radiusThemeDrawable(0,0,radius,radius,bgColor);
        allRounded = ViewUtil.radiusThemeDrawable(radius,radius,radius,radius,bgColor);
        // The delete button's outline uses the msg_point_out color and is set once here, not on
        // each bind.
        deleteButton.setBackground(ViewUtil.frameDrawable(1f,2f,ContextCompat.getColor(itemView.getContext(),R.color.msg_point_out)));
        deleteButton.setOnClickListener(listener);
    }

    public void bindData(AuthorUser data, int lastPosition, int position,boolean showDelete){
        GlideLoader.setCoverCircle(avatarView,data.getAvatar());
        nameView.setText(StringUtil.userName(10,data.getNickName()));
        timeView.setText(data.getCreatedTime()+"加入");
        // The stats line joins reading time, book count and note count with " | ", e.g. "<time> |
        // 3本书 | 12条笔记".
        readTimeView.setText(data.getReaderMinStr()+" | "+data.getBookNumber()+"本书 | "+data.getNotesNumber()+"条笔记");
        idView.setVisibility(data.isMaster()?View.VISIBLE:View.GONE);
        // Example: a single-member list has position 0 equal to lastPosition, so all corners are
        // rounded; with three rows, row 0 is top-rounded, row 1 plain and row 2 bottom-rounded.
        if(position==0 && position== lastPosition){
            itemView.setBackground(allRounded);
        }else if(position==0){
            itemView.setBackground(topRounded);
        }else if(position==lastPosition){
            itemView.setBackground(bottomRounded);
        }else {
            itemView.setBackground(plain);
        }
        // In delete mode the join time is shown and the delete button is tagged with type 3. The
        // button is hidden for the master, so the master cannot be removed. Outside it both are
        // hidden.
        if (showDelete){
            timeView.setVisibility(View.VISIBLE);
            deleteButton.setTag(R.id.dynamic_item_type,3);
            // The position is refreshed on every bind because recycled holders move between rows.
            deleteButton.setTag(R.id.dynamic_item_position,position);
            deleteButton.setVisibility(data.isMaster()?View.GONE:View.VISIBLE);
        }else {
            timeView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }
}
