// Stand-in for the host app's BookListItem1View (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.model.bean.BookDetailsTwo;
import com.selmero.reader.model.bean.BookListInfo;

/**
 * A book-list row: its text and a "more" arrow, the book (cover and name), the time, and a row of
 * three edit actions (top, edit, delete) that managers see.
 */
public class BookListItem1View extends LinearLayout {
    private final TextView contentView;
    private final TextView moreView;
    private final LinearLayout booksRoot;
    private final XBookView coverView;
    private final TextView bookNameView;
    private final TextView timeView;
    private final LinearLayout editRoot;
    private final TextView[] editViews = new TextView[3];

    public BookListItem1View(Context context) {
        this(context, null);
    }

    public BookListItem1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int dp8 = dp(8);

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        contentView = text(context, 15, Color.BLACK);
        contentView.setMaxLines(3);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        head.addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        moreView = text(context, 15, Color.GRAY);
        moreView.setText("\u203A");
        moreView.setVisibility(GONE);
        head.addView(moreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        booksRoot = new LinearLayout(context);
        booksRoot.setOrientation(HORIZONTAL);
        booksRoot.setGravity(Gravity.CENTER_VERTICAL);
        coverView = new XBookView(context);
        booksRoot.addView(coverView, new LayoutParams(dp(45), dp(60)));
        bookNameView = text(context, 14, Color.DKGRAY);
        bookNameView.setPadding(dp8, 0, dp8, 0);
        booksRoot.addView(bookNameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        LayoutParams booksLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        booksLp.topMargin = dp8;
        addView(booksRoot, booksLp);

        timeView = text(context, 12, Color.GRAY);
        LayoutParams timeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLp.topMargin = dp8;
        addView(timeView, timeLp);

        editRoot = new LinearLayout(context);
        editRoot.setOrientation(HORIZONTAL);
        editRoot.setGravity(Gravity.END);
        String[] labels = {"置顶", "编辑", "删除"};
        for (int i = 0; i < editViews.length; i++) {
            editViews[i] = text(context, 13, Color.DKGRAY);
            editViews[i].setText(labels[i]);
            editViews[i].setPadding(dp8 * 2, dp8, 0, dp8);
            editRoot.addView(editViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        editRoot.setVisibility(GONE);
        addView(editRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindView(BookListInfo info) {
        if (info == null) return;
        contentView.setText(info.getContent());
        timeView.setText(info.getTime());
        BookDetailsTwo book = info.getBook();
        booksRoot.setVisibility(book == null ? GONE : VISIBLE);
        if (book != null) {
            bookNameView.setText(book.getBookName());
            GlideLoader.setBookCover(coverView, book.getBookCoverUrl());
        }
    }

    public ViewGroup getBooksRoot() {
        return booksRoot;
    }

    public ViewGroup getEditRoot() {
        return editRoot;
    }

    /** 0 = move to top, 1 = edit, 2 = delete. */
    public TextView getEditView(int index) {
        return editViews[index];
    }

    public void showMoreRight() {
        moreView.setVisibility(VISIBLE);
    }

    /** Shows the move-to-top action only where the row can move up. */
    public void updateTop(boolean canTop) {
        editViews[0].setVisibility(canTop ? VISIBLE : GONE);
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
