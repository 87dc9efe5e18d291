/*
 * Wraps an ActivityItemView, built in code, as a list row whose clicks go to the listener passed
 * in; the row carries item type 1 and its current position as view tags for that listener to read.
 */
package group3;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ActivityInfo;

import group15.ActivityItemView;

public class ActivityHolder extends RecyclerView.ViewHolder {
    ActivityItemView activityView;
    public ActivityHolder(Context context ,View.OnClickListener listener) {
        super(new ActivityItemView(context));
        activityView = (ActivityItemView) super.itemView;
        activityView.setTag(R.id.dynamic_item_type,1);
        activityView.setOnClickListener(listener);
    }

    public void bindData(ActivityInfo data, int lastPosition, int position, boolean allNotification){
        // Set on every bind, because a recycled holder moves between rows.
        activityView.setTag(R.id.dynamic_item_position,position);
        activityView.bind(data);
    }
}
