/*
 * Builds a horizontal section header row in code: a bold single-line title, an optional secondary
 * title that fills the leftover width, and a trailing "more" group made of a prefix icon, a label
 * and an arrow icon. init creates and adds all five children once, in a fixed order. The two
 * bindHeaderLayout overloads then only change visibility, text, colors and click listeners on
 * those same views, so a row can be rebound for new data. A color stored by setMoreTextColor is
 * applied only by a later call to the eight-argument bind.
 */
package com.selmero.reader.group.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.group.R;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.StringUtil;
import com.selmero.reader.util.Util;

public class TitleLayout extends LinearLayout {
    public TitleLayout(Context context) {
        super(context, null);
        init(context, true);
    }

    /**
     * With isFirstItem false the row gets no top padding; every other constructor passes true.
     */
    public TitleLayout(Context context, boolean isFirstItem) {
        super(context, null);
        init(context, isFirstItem);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, true);
    }

    /**
     * The text views are public so callers can reach them directly; the icon views stay private.
     */
    public TextView mTvTitle;
    public TextView mTvTitle2;
    public TextView mTvLookMore;
    private IconView mIvLookPre;
    private IconView mIvLookMore;
    /**
     * Both colors start at 0, which the eight-argument bind treats as "keep the resource color".
     */
    private int title2Color;
    private int moreColor;

    private void init(Context context, boolean isFirstItem) {
        // If item_title_padding_top is 12px, a first item gets 12px top and 12px bottom padding,
        // and any other item gets 0px top and 12px bottom.
        int titlePadding = getResources().getDimensionPixelSize(R.dimen.item_title_padding_top);
        int paddingTop = isFirstItem ? titlePadding : 0;
        setPadding(0, paddingTop, 0, titlePadding);

        setGravity(Gravity.CENTER_VERTICAL);

        mTvTitle = new TextView(context);
        // getDimensionPixelSize already returns pixels, so the size is set with COMPLEX_UNIT_PX to
        // keep it from being scaled a second time.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.item_title_text_size));
        mTvTitle.setTextColor(getResources().getColor(R.color.item_title_text_color));
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTvTitle.setSingleLine();
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(mTvTitle, tvParams);

        mTvTitle2 = new TextView(context);
        mTvTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.item_title_text_size));
        mTvTitle2.setTextColor(getResources().getColor(R.color.item_title_text_color));
        mTvTitle2.setEllipsize(TextUtils.TruncateAt.END);
        mTvTitle2.setSingleLine();
        // Zero width with weight 1 gives the secondary title all the space left over by the other
        // children, which pushes the more group to the right edge.
        LinearLayout.LayoutParams tvParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams2.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_5);
        tvParams2.weight = 1;
        addView(mTvTitle2, tvParams2);
        // INVISIBLE rather than GONE keeps the weighted space in the layout, so the more group
        // stays right-aligned even with no secondary title.
        mTvTitle2.setVisibility(INVISIBLE);

        mIvLookPre = new IconView(context);
        mIvLookPre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.item_more_text_size));
        mIvLookPre.setTextColor(getResources().getColor(R.color.item_more_text_color));
        mIvLookPre.setText(getResources().getString(R.string.icon_arrow_right));
        // The prefix icon starts GONE, and only the eight-argument bind can show it.
        mIvLookPre.setVisibility(View.GONE);

        mTvLookMore = new TextView(context);
        mTvLookMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.item_more_text_size));
        mTvLookMore.setTextColor(getResources().getColor(R.color.item_more_text_color));

        mIvLookMore = new IconView(context);
        mIvLookMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.item_more_text_size));
        mIvLookMore.setTextColor(getResources().getColor(R.color.item_more_text_color));
        mIvLookMore.setText(getResources().getString(R.string.icon_arrow_right));

        // The add order fixes the left-to-right order of the more group: prefix icon, label, then
        // arrow.
        addView(mIvLookPre);
        addView(mTvLookMore);
        addView(mIvLookMore);
    }

    public void bindHeaderLayout(String title, String more, OnClickListener onClickListener) {
        boolean isTitleEmpty = StringUtil.isEmptyNull(title);
        boolean isMoreEmpty = StringUtil.isEmptyNull(more);
        // When both strings are empty the row is hidden and nothing else is touched, including
        // listeners. This overload never touches mTvTitle2 or mIvLookPre, so they keep whatever
        // state an earlier bind left.
        if (isTitleEmpty && isMoreEmpty) {
            Util.hideViews(this);
            return;
        }

        Util.showViews(this);
        if (!isTitleEmpty) {
            Util.showViews(mTvTitle);
            mTvTitle.setText(title);
        } else {
            Util.hideViews(mTvTitle);
        }

        if (!isMoreEmpty) {
            Util.showViews(mTvLookMore, mIvLookMore);
            mTvLookMore.setText(more);
        } else {
            Util.hideViews(mTvLookMore, mIvLookMore);
        }

        // A null listener leaves any earlier listener in place. A non-null one is set on both the
        // whole row and the more label.
        if (onClickListener != null) {
            setOnClickListener(onClickListener);
            if (mTvLookMore != null) {
                mTvLookMore.setOnClickListener(onClickListener);
            }
        }
    }

    public void bindHeaderLayout(String title, String title2, int morePreRes, String more, int moreNext, boolean useTitleClick, boolean useTitle2Click, OnClickListener onClickListener) {
        boolean isTitleEmpty = StringUtil.isEmptyNull(title);
        boolean isMoreEmpty = StringUtil.isEmptyNull(more);
        if (isTitleEmpty && isMoreEmpty) {
            Util.hideViews(this);
            return;
        }

        Util.showViews(this);
        if (!isTitleEmpty) {
            Util.showViews(mTvTitle);
            mTvTitle.setText(title);
        } else {
            Util.hideViews(mTvTitle);
        }

        // The secondary title stays INVISIBLE for the same layout reason as in init.
        if (TextUtils.isEmpty(title2)) {
            mTvTitle2.setVisibility(INVISIBLE);
        } else {
            mTvTitle2.setVisibility(VISIBLE);
            mTvTitle2.setText(title2);
            if (title2Color != 0) {
                mTvTitle2.setTextColor(title2Color);
            }
        }

        if (!isMoreEmpty) {
            // A value of -1 leaves the prefix icon exactly as an earlier bind left it, so after
            // init it stays GONE. Any other value is read as a string resource id for its glyph.
            if (morePreRes != -1) {
                mIvLookPre.setVisibility(VISIBLE);
                mIvLookPre.setText(getResources().getString(morePreRes));
            }

            // A value of -1 leaves the arrow unchanged; after init it is visible with the default
            // arrow glyph.
            if (moreNext != -1) {
                mIvLookMore.setVisibility(VISIBLE);
                mIvLookMore.setText(getResources().getString(moreNext));
            }
            Util.showViews(mTvLookMore);
            mTvLookMore.setText(more);

            // A nonzero moreColor recolors all three more views, including a prefix icon that is
            // still hidden.
            if (moreColor != 0) {
                mIvLookPre.setTextColor(moreColor);
                mIvLookMore.setTextColor(moreColor);
                mTvLookMore.setTextColor(moreColor);
            }
        } else {
            Util.hideViews(mTvLookMore, mIvLookMore, mIvLookPre);
        }

        // useTitleClick puts the listener on the whole row and useTitle2Click only on the
        // secondary title. The more label gets it whenever a listener is given. A false flag does
        // not remove a listener set by an earlier bind.
        if (onClickListener != null) {
            if (useTitleClick) {
                setOnClickListener(onClickListener);
            }
            if (useTitle2Click && mTvTitle2 != null) {
                mTvTitle2.setOnClickListener(onClickListener);
            }
            if (mTvLookMore != null) {
                mTvLookMore.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * The color is only stored here and takes effect at the next eight-argument bind.
     */
    public void setMoreTextColor(int color) {
        moreColor = color;
    }
}
