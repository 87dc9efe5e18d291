/*
 * Builds a book-list row in code and binds a BookListInfo to it, optionally revealing three edit
 * buttons. The row and each edit button share one click listener. Tags set in bindData tell that
 * listener which row and which button was clicked: type 1 for the row and 30 to 32 for the edit
 * buttons.
 */
package group3;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.model.bean.BookListInfo;
import com.selmero.reader.ui.widget.BookListItem1View;
import com.selmero.reader.util.ViewUtil;

public class BookListHolder extends RecyclerView.ViewHolder {

    private final BookListItem1View bookView;

    /**
     * Private so that create is the way in; create passes a BookListItem1View, which the cast
     * below needs.
     */
    private BookListHolder(View v, View.OnClickListener listener) {
        super(v);
        bookView = (BookListItem1View) v;
        bookView.setOnClickListener(listener);
        bookView.getEditView(0).setOnClickListener(listener);
        bookView.getEditView(1).setOnClickListener(listener);
        bookView.getEditView(2).setOnClickListener(listener);
        bookView.showMoreRight();
        // dp_12 pads the row sides and the top and bottom of the books area, dp_8 the row top and
        // bottom, and dp_5 the sides of the books area.
        final int padding = v.getResources().getDimensionPixelSize(R.dimen.dp_12);
        final int padding_v = v.getResources().getDimensionPixelSize(R.dimen.dp_8);
        final int padding_i = v.getResources().getDimensionPixelSize(R.dimen.dp_5);
        bookView.setBackground(ContextCompat.getDrawable(v.getContext(),R.drawable.bg_item));
        bookView.setPadding(padding,padding_v,padding,padding_v);
        // The books area background has a dp_10 corner radius and is filled with one_level_color
        // at 2% alpha.
        bookView.getBooksRoot().setBackground(ViewUtil.normalDrawable2(v.getResources().getDimensionPixelSize(R.dimen.dp_10), ViewUtil.percentageAlphaColor(ContextCompat.getColor(v.getContext(),R.color.one_level_color),0.02F)));
        bookView.getBooksRoot().setPadding(padding_i,padding,padding_i,padding);
    }

    public static BookListHolder create(Context context, View.OnClickListener listener){
        return new BookListHolder(new BookListItem1View(context),listener);
    }

    public void bindData(BookListInfo data, int position, boolean isShowEdit){
        bookView.setTag(R.id.dynamic_item_position,position);
        bookView.setTag(R.id.dynamic_item_type,1);
        if (isShowEdit){
            bookView.getEditView(0).setTag(R.id.dynamic_item_position,position);
            bookView.getEditView(1).setTag(R.id.dynamic_item_position,position);
            bookView.getEditView(2).setTag(R.id.dynamic_item_position,position);
            bookView.getEditView(0).setTag(R.id.dynamic_item_type,30);
            bookView.getEditView(1).setTag(R.id.dynamic_item_type,31);
            bookView.getEditView(2).setTag(R.id.dynamic_item_type,32);
            bookView.getEditRoot().setVisibility(View.VISIBLE);
            // Only the first row passes false here.
            bookView.updateTop(position!=0);
        }else {
            // The edit tags are left as they were when hidden, since the buttons cannot be clicked
            // while GONE.
            bookView.getEditRoot().setVisibility(View.GONE);
        }
        bookView.bindView(data);
    }
}
