/*
 * Card view for one activity entry. initView inflates the layout into this RelativeLayout, caches
 * its child views and applies fixed styling once; bind then fills the cover, the texts and the
 * state badge from an ActivityInfo. The badge color is found by statusColor from the status code,
 * and setStateColor applies it to both the badge text and its background. The card is its own
 * click listener, and a tap on the more button opens a dialog placed just below that button with
 * off-shelf and delete items.
 */
package group15;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ActivityInfo;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.widget.FilletImageView;
import com.selmero.reader.util.ViewUtil;

public class ActivityItemView extends RelativeLayout implements View.OnClickListener{
    private LayoutInflater inflater;
    private FilletImageView coverImage;
    private TextView typeText;
    private TextView nameText;
    private TextView timeText;
    private TextView numberText;
    private LinearLayout state1Root;
    private TextView state1Title;
    private TextView state1Content;
    private LinearLayout state2Root;
    private TextView state2Title;
    private TextView state2Content;
    private LinearLayout controlRoot;
    private TextView editButton;
    private TextView dataButton;
    private TextView moreButton;

    public ActivityItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Maps a status code to the badge color; for example "30" yields 0xFF26BF3F, since parseColor
     * gives a six-digit hex string full alpha.
     */
    private int statusColor(String status) {
        // A missing status is taken as an unknown one.
        switch (status == null ? "" : status) {
            case "50":
            case "40":
                return ContextCompat.getColor(getContext(), R.color.text_three_level_color);
            case "30":
                return Color.parseColor("#26BF3F");
            case "20":
                return Color.parseColor("#FF9F19");
            case "10":
                return ContextCompat.getColor(getContext(),
                        R.color.text_one_level_color);
        }
        // Any other code, including null, falls through to 0, which as an ARGB int is fully
        // transparent, so the badge text is drawn invisible.
        return 0;
    }

    private void initView(Context context) {
        inflater= LayoutInflater.from(context);
        // attachToRoot true makes the layout's views children of this card, which is why
        // findViewById on this works right after.
        inflater.inflate(R.layout.item_dynamic_activity_layout,this,true);

        coverImage = findViewById(R.id.iv_cover);
        typeText = findViewById(R.id.tv_type);
        nameText = findViewById(R.id.tv_title);
        timeText = findViewById(R.id.tv_time);
        numberText = findViewById(R.id.tv_number);
        state1Root = findViewById(R.id.state1_root);
        state2Root = findViewById(R.id.state2_root);
        state1Title = findViewById(R.id.tv_state1_txt);
        state1Content = findViewById(R.id.tv_state1_content);
        state2Title = findViewById(R.id.tv_state2_txt);
        state2Content = findViewById(R.id.tv_state2_content);
        controlRoot=findViewById(R.id.root_control);
        editButton=findViewById(R.id.bt_edit);
        dataButton=findViewById(R.id.bt_data);
        moreButton=findViewById(R.id.bt_more);

        // Only the more button is given this listener, so onClick only has to check for it.
        moreButton.setOnClickListener(this);

        // The radius arguments 15,0,0,15 round only two of the four corners of the type tag, which
        // is filled with the highlight color.
        typeText.setBackground(ViewUtil.radiusThemeDrawable(15,0,0,15,PluginRely.getHighlightColor()));
        int padding=getResources().getDimensionPixelSize(R.dimen.dp_12);
        setPadding(padding,padding,padding,padding);
        setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bg_item));
        // 1.777 gives the cover a 16:9 aspect ratio, with all four corners rounded by 15.
        coverImage.setAspectRatio(1.777f);
        coverImage.setAngleSize(15);
        coverImage.setFillet(new boolean[]{true,true,true,true});
        int paddingS5=getResources().getDimensionPixelSize(R.dimen.dp_5);
        // Vertical padding is half of dp_3 with integer division rounding down, e.g. 9 px gives 4.
        int paddingS3=getResources().getDimensionPixelSize(R.dimen.dp_3)/2;
        state1Content.setPadding(paddingS5,paddingS3,paddingS5,paddingS3);
    }

    /**
     * Reads the button's screen location and passes X as its horizontal center and Y as its bottom
     * edge to BaseDialog as offsets, together with START|TOP gravity and full width. Example: a
     * button at (600, 300) sized 80x40 gives offsets (640, 340).
     */
    private void showMoreMenu(View view){
        int[] locationXY=new int[2];
        view.getLocationOnScreen(locationXY);
        final int offsetY=locationXY[1]+view.getHeight();
        final int offsetX=locationXY[0]+view.getWidth()/2;
        BaseDialog dialog=new BaseDialog(getContext()) {
            @Override
            protected int getDialogWidth() {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }

            @Override
            protected int getDialogGravity() {
                return Gravity.START|Gravity.TOP;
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
        View dialogView=inflater.inflate(R.layout.dialog_activity_more_layout,null);
        TextView offShelfItem=dialogView.findViewById(R.id.item_off_shelf);
        TextView deleteItem=dialogView.findViewById(R.id.item_delete);
        offShelfItem.setOnClickListener(ActivityItemView:: onOffShelfClick);
        deleteItem.setOnClickListener(ActivityItemView:: onDeleteClick);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private static void onOffShelfClick(View view) {
    }

    private static void onDeleteClick(View view) {
    }

    /**
     * The background is a dp_4 rounded drawable filled with percentageAlphaColor of the same color
     * at 0.1, so the text and its backing are derived from one value.
     */
    private void setStateColor(int color){
        int radius=getResources().getDimensionPixelSize(R.dimen.dp_4);
        state1Content.setTextColor(color);
        state1Content.setBackground(ViewUtil.normalDrawable(radius,
                ViewUtil.percentageAlphaColor(color,0.1f)));
    }

    public void bind(ActivityInfo itemInfo){
        GlideLoader.setCover(coverImage,itemInfo.getCoverImg());
        typeText.setText(itemInfo.getTypeStr());
        nameText.setText(itemInfo.getName());
        timeText.setText(itemInfo.getDateStr());
        String bookTitle=itemInfo.getBookTitle();
        numberText.setText(bookTitle==null?"":bookTitle);

        state1Content.setText(itemInfo.getStateStr());
        // The status color is recomputed on every bind, so a reused card doesn't keep the previous
        // entry's badge color.
        setStateColor(statusColor(itemInfo.getStatus()));
    }

    @Override
    public void onClick(View v) {
        // Reference comparison is enough because moreButton is the only view registered with this
        // listener.
        if (v==moreButton){
            showMoreMenu(v);
        }
    }
}
