/*
 * Shows one reading-club activity as a card with a cover, type tag, title, time, book title and a
 * status label tinted by the status code. bindData fills the views that init looks up once.
 * getStateColor picks the tint, and updateStateView applies it to the label's text and background.
 * The more button opens a dialog anchored just below its own center through showDialog, and the
 * dialog holds two option items.
 */
package com.selmero.reader.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ActivityInfo;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.widget.FilletImageView;
import com.selmero.reader.util.ViewUtil;

public class ItemReadingClubActivityView extends RelativeLayout implements View.OnClickListener {

    private FilletImageView mIvCover;//封面
    private TextView mTvType;//类型
    private TextView mTvTitle;//标题
    private TextView mTvTime;//时间
    private TextView mTvNumber;//书名

    private LinearLayout mState1Root;
    private LinearLayout mState2Root;

    private TextView mTvState1Txt;
    private TextView mTvState1Content;//状态
    private TextView mTvState2Txt;
    private TextView mTvState2Content;

    private LinearLayout mRootControl;
    private TextView mBtEdit;
    private TextView mBtData;
    private TextView mBtMore;

    /**
     * Kept from init so that showDialog can inflate the dialog content with the same inflater.
     */
    private LayoutInflater inflater;

    public ItemReadingClubActivityView(Context context) {
        super(context);
        init(context);
    }

    public ItemReadingClubActivityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemReadingClubActivityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated children its own, which is why the
        // findViewById calls below find them.
        inflater.inflate(R.layout.item_dynamic_activity_layout, this, true);

        mIvCover = findViewById(R.id.iv_cover);
        mTvType = findViewById(R.id.tv_type);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTime = findViewById(R.id.tv_time);
        mTvNumber = findViewById(R.id.tv_number);
        mState1Root = findViewById(R.id.state1_root);
        mState2Root = findViewById(R.id.state2_root);
        mTvState1Txt = findViewById(R.id.tv_state1_txt);
        mTvState1Content = findViewById(R.id.tv_state1_content);
        mTvState2Txt = findViewById(R.id.tv_state2_txt);
        mTvState2Content = findViewById(R.id.tv_state2_content);
        mRootControl = findViewById(R.id.root_control);
        mBtEdit = findViewById(R.id.bt_edit);
        mBtData = findViewById(R.id.bt_data);
        mBtMore = findViewById(R.id.bt_more);
        mBtMore.setOnClickListener(this);

        int cornerRadius = 15;
        // Passes 15 for two of the corner arguments and 0 for the other two, filled with the
        // highlight color from PluginRely.
        mTvType.setBackground(ViewUtil.radiusThemeDrawable(cornerRadius, 0, 0, cornerRadius, PluginRely.getHighlightColor()));

        int dp_12 = getResources().getDimensionPixelSize(R.dimen.dp_12);
        setPadding(dp_12, dp_12, dp_12, dp_12);
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_item));

        mIvCover.setAspectRatio(1.777f);
        mIvCover.setAngleSize(15f);
        mIvCover.setFillet(new boolean[]{true, true, true, true});

        int padding1 = getResources().getDimensionPixelSize(R.dimen.dp_5);
        // Integer division halves dp_3 and drops any remainder, so 9 px becomes 4 px of top and
        // bottom padding, next to dp_5 on the left and right.
        int padding2 = getResources().getDimensionPixelSize(R.dimen.dp_3) / 2;
        mTvState1Content.setPadding(padding1, padding2, padding1, padding2);
    }

    /**
     * Applies one status color twice: as the label's text color, and as the fill of a dp_4-radius
     * background derived from the same color by percentageAlphaColor with 0.1f.
     */
    private void updateStateView(int color) {
        int radius = getResources().getDimensionPixelSize(R.dimen.dp_4);
        mTvState1Content.setTextColor(color);
        mTvState1Content.setBackground(ViewUtil.normalDrawable(radius, ViewUtil.percentageAlphaColor(color, 0.1f)));
    }

    @Override
    public void onClick(View view) {
        // In init only the more button gets this listener, so this check only filters out other
        // views passed in directly.
        if (view == mBtMore) {
            showDialog(view);
        }
    }

    private void showDialog(View view) {
        int[] location = new int[2];
        // Screen position of the button: an 80x40 button at (600, 300) gives offsetX 640, its
        // horizontal center, and offsetY 340, its bottom edge.
        view.getLocationOnScreen(location);

        int v_w = view.getWidth();
        int v_h = view.getHeight();
        // These are final so that the anonymous BaseDialog subclass below can capture them.
        final int offsetY = location[1] + v_h;
        final int offsetX = v_w / 2 + location[0];
        // The subclass answers BaseDialog's sizing and placement queries with full width,
        // top-start gravity and the offsets computed above.
        BaseDialog dialog = new BaseDialog(getContext()) {
            @Override
            protected int getDialogWidth() {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }

            @Override
            protected int getDialogGravity() {
                return Gravity.START | Gravity.TOP;
            }

            @Override
            protected int getOffsetY() {
                return offsetY;
            }

            @Override
            protected int getOffsetX() {
                return offsetX;
            }
        };
        // Inflated without a parent, so the layout root's own layout_ attributes are not resolved
        // against any container.
        View rootView = inflater.inflate(R.layout.dialog_activity_more_layout, null);
        TextView mItemOffShelf = rootView.findViewById(R.id.item_off_shelf);//下架
        TextView mItemDelete = rootView.findViewById(R.id.item_delete);//删除

        mItemOffShelf.setOnClickListener(v -> {

        });
        mItemDelete.setOnClickListener(v -> {

        });

        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * data must not be null; a null book title shows as empty text, and the status code drives
     * both the label text and its color.
     */
    public void bindData(ActivityInfo data) {
        GlideLoader.setCover(mIvCover, data.getCoverImg());
        mTvType.setText(data.getTypeStr());
        mTvTitle.setText(data.getName());
        mTvTime.setText(data.getDateStr());
        mTvNumber.setText(data.getBookTitle() == null ? "" : data.getBookTitle());

        mTvState1Content.setText(data.getStateStr());
        updateStateView(getStateColor(data.getStatus()));

    }

    /**
     * Status "10" uses a level-one text color resource, "20" and "30" use fixed hex colors, and
     * "40" and "50" fall through to the same level-three resource.
     */
    private int getStateColor(String status) {
        // A missing status is taken as an unknown one.
        switch (status == null ? "" : status) {
            case "10"://草稿
                return ContextCompat.getColor(getContext(), R.color.text_one_level_color);
            case "20"://待审核
                return Color.parseColor("#FF9F19");
            case "30"://已发布
                return Color.parseColor("#26BF3F");
            case "40"://已结束
            case "50"://下架
                return ContextCompat.getColor(getContext(), R.color.text_three_level_color);
        }
        // Any other code, or a missing one, gives 0, which as an ARGB color int is fully
        // transparent.
        return 0;
    }
}
