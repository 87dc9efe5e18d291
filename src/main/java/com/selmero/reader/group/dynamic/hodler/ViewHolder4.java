/*
 * Row holder for a book list entry, wrapping a BookListItem1View styled as a padded card with an
 * inset books area. The row and its three edit buttons share one click listener. bindView sets
 * their type and position tags, and shows the edit buttons only in manager mode.
 */
package com.selmero.reader.group.dynamic.hodler;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.model.bean.BookListInfo;
import com.selmero.reader.ui.widget.BookListItem1View;

public class ViewHolder4 extends RecyclerView.ViewHolder {

    private final BookListItem1View bookListView;

    /**
     * The constructor is private, so every holder wraps a new BookListItem1View created here.
     */
    public static ViewHolder4 getHolder(Context context, View.OnClickListener onClickListener){
        return new ViewHolder4(new BookListItem1View(context),
                onClickListener);
    }

    private ViewHolder4(View itemView, View.OnClickListener onItemClickListener) {
        super(itemView);
        bookListView = (BookListItem1View) itemView;
        this.bookListView.setOnClickListener(onItemClickListener);
        // Listeners for the three edit views are attached once here; their tags are set only by
        // manager binds.
        this.bookListView.getEditView(0).setOnClickListener(onItemClickListener);
        this.bookListView.getEditView(1).setOnClickListener(onItemClickListener);
        this.bookListView.getEditView(2).setOnClickListener(onItemClickListener);

        this.bookListView.showMoreRight();
        // Card padding is dp_12 horizontally and dp_8 vertically; the inner books area uses dp_5
        // horizontally and dp_12 vertically.
        int pd_12 = itemView.getResources().getDimensionPixelSize(R.dimen.dp_12);
        int pd_8 = itemView.getResources().getDimensionPixelSize(R.dimen.dp_8);
        int pd_5 = itemView.getResources().getDimensionPixelSize(R.dimen.dp_5);

        this.bookListView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_item));
        this.bookListView.setPadding(pd_12, pd_8, pd_12, pd_8);
        this.bookListView.getBooksRoot().setBackground(ContextCompat.getDrawable(itemView.getContext(),
                R.drawable.et1_bg));
        this.bookListView.getBooksRoot().setPadding(pd_5, pd_12, pd_5, pd_12);

    }

    public void bindView(BookListInfo bookListInfo, int position, boolean isManager) {

        bookListView.setTag(R.id.dynamic_item_position, position);
        bookListView.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_item);
        if (isManager){
            bookListView.getEditView(0).setTag(R.id.dynamic_item_position, position);
            bookListView.getEditView(1).setTag(R.id.dynamic_item_position, position);
            bookListView.getEditView(2).setTag(R.id.dynamic_item_position, position);
            // Indexes 0, 1 and 2 map to the top, edit and delete click types. Changing the order
            // of the edit views requires changing these tags as well.
            bookListView.getEditView(0).setTag(R.id.dynamic_item_type, DynamicFragment.clickType_book_list_top);
            bookListView.getEditView(1).setTag(R.id.dynamic_item_type, DynamicFragment.clickType_book_list_edit);
            bookListView.getEditView(2).setTag(R.id.dynamic_item_type, DynamicFragment.clickType_book_list_delete);

            bookListView.getEditRoot().setVisibility(View.VISIBLE);
            // The first row, position 0, is the only one that passes false here.
            bookListView.updateTop(position != 0);
        }else {
            // Outside manager mode the edit views are hidden, so any tags left on them from an
            // earlier manager bind cannot be clicked.
            bookListView.getEditRoot().setVisibility(View.GONE);
        }
        bookListView.bindView(bookListInfo);
    }

}
