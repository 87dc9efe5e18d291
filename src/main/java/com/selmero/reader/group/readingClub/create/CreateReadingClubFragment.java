/*
 * Drives the form for creating a reading club or editing one: name, intro and rule fields with
 * live character counters, a cover image, selectable tags, a visibility range and an agreement
 * checkbox. The "type" argument picks the mode, which sets the title and whether the agreement
 * starts ticked. Data flows both ways through the presenter. showView() reads its stored values,
 * tags and grades into the widgets, and tag and range clicks write selections back. sendCreate()
 * copies the trimmed texts into its fields before asking it to submit, while cover and agreement
 * results arrive through onActivityResult.
 */
package com.selmero.reader.group.readingClub.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.ui.SquareImageView;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.TabStreamLayout;
import com.selmero.reader.util.ViewUtil;

import java.util.List;

public class CreateReadingClubFragment extends BaseFragment<CreateReadingClubPresenter> {
    public String id;
    /**
     * 0 means a new club; any other value shows the edit title.
     */
    public int type;

    private TitleBar mTitleBar;
    private LinearLayout mItemCover;
    private SquareImageView mIvIcon;
    private TextView mNameTxt;
    private EditText mNameEdit;
    private TextView mNameNumber;
    private TextView mIntroText;
    private EditText mIntroEdit;
    private TextView mIntrNumber;
    private TextView mRuleText;
    private EditText mRuleEdit;
    private TextView mRuleNumber;
    private TextView mBtEnd;
    private TextView mIntroMore;
    private TextView mRuleMore;
    private RelativeLayout mSelectTab;
    private TextView mSelectTitle;
    private TextView mSelectNumber;
    private TabStreamLayout<JSONObject> mSelectTabs;
    private RelativeLayout mShowRange;
    private LinearLayout mRangeRoot;
    private IconView mAgreementBt;
    private TextView mAgreementText;

    /**
     * Gate for sendCreate; toggled by the icon and by the plain part of the agreement text, and
     * set to true by a non-cancelled result for request 777.
     */
    private boolean isAllowAgreement = false;

    public CreateReadingClubFragment() {
        super();
        // Created in the constructor, so mPresenter exists before any lifecycle callback uses it.
        setPresenter(new CreateReadingClubPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments type stays 0, so the screen opens in create mode with the agreement
        // unticked.
        if (arguments != null) {
            type = arguments.getInt("type");
            id = arguments.getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_reading_club_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mTitleBar = view.findViewById(R.id.title_bar);
        mItemCover = view.findViewById(R.id.item_cover);
        mIvIcon = view.findViewById(R.id.iv_icon);
        mNameTxt = view.findViewById(R.id.name_txt);
        mNameEdit = view.findViewById(R.id.name_edit);
        mNameNumber = view.findViewById(R.id.name_number);
        mIntroText = view.findViewById(R.id.intro_text);
        mIntroEdit = view.findViewById(R.id.intro_edit);
        mIntrNumber = view.findViewById(R.id.intr_number);
        mRuleText = view.findViewById(R.id.rule_text);
        mRuleEdit = view.findViewById(R.id.rule_edit);
        mRuleNumber = view.findViewById(R.id.rule_number);
        mBtEnd = view.findViewById(R.id.bt_end);
        mIntroMore = view.findViewById(R.id.intro_more);
        mRuleMore = view.findViewById(R.id.rule_more);
        mSelectTab = view.findViewById(R.id.select_tab);
        mSelectTitle = view.findViewById(R.id.select_title);
        mSelectNumber = view.findViewById(R.id.select_number);
        mSelectTabs = view.findViewById(R.id.select_tabs);
        mShowRange = view.findViewById(R.id.show_range);
        mRangeRoot = view.findViewById(R.id.range_root);
        mAgreementBt = view.findViewById(R.id.agreement_bt);
        mAgreementText = view.findViewById(R.id.agreement_text);
        // Every view is bound and wired before super.onViewCreated runs.
        initView();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        mTitleBar.setImmersive(true);
        mTitleBar.setNavigationIconDefault();
        mTitleBar.setNavigationOnClickListener(v -> finish());
        mTitleBar.setTitleCenter(type == 0 ? "新建读书会" : "编辑资料");
        int bgColor = ContextCompat.getColor(getContext(), R.color.import2_bg_color);
        mNameEdit.setBackground(ViewUtil.normalDrawable(5, bgColor));
        mIntroEdit.setBackground(ViewUtil.normalDrawable(5, bgColor));
        mRuleEdit.setBackground(ViewUtil.normalDrawable(5, bgColor));

        // Limits shown in the counters: 16 for the name, 500 for intro and rule; a three-letter
        // name reads "3/16".
        editListener(mNameEdit, mNameNumber, 16);
        editListener(mIntroEdit, mIntrNumber, 500);
        editListener(mRuleEdit, mRuleNumber, 500);

        mIntroMore.setTextColor(PluginRely.getHighlightColor());
        mRuleMore.setTextColor(PluginRely.getHighlightColor());

        mBtEnd.setBackground(ViewUtil.normalDrawable(5, PluginRely.getHighlightColor()));
        mItemCover.setOnClickListener(v -> mPresenter.gotoOpenImages());

        mBtEnd.setOnClickListener(v -> sendCreate());

        mIntroMore.setOnClickListener(v -> showDialog(0));
        mRuleMore.setOnClickListener(v -> showDialog(1));

        mAgreementBt.setOnClickListener(v -> {
            isAllowAgreement = !isAllowAgreement;
            updateAgreement();
        });

        // Edit mode (type 1) starts ticked and create mode unticked; any other type shows the edit
        // title but starts unticked.
        isAllowAgreement = type == 1;
        updateAgreement();
    }


    /**
     * Restyles one row built by createRange, where child 0 is the icon and child 1 the label, so
     * createRange must keep the icon first.
     */
    private void updateRange(LinearLayout range, boolean isSelect) {
        int iconColor = PluginRely.getHighlightColor();
        String iconSelect = getResources().getString(R.string.icon_select);

        int txtColor = ContextCompat.getColor(getContext(), R.color.text_two_level_color);
        String iconUnSelect = getResources().getString(R.string.icon_select_normal);
        ((TextView) range.getChildAt(0)).setText(isSelect ? iconSelect : iconUnSelect);

        ((TextView) range.getChildAt(0)).setTextColor(isSelect ? iconColor : txtColor);
        ((TextView) range.getChildAt(1)).setTextColor(isSelect ? iconColor : txtColor);

    }

    /**
     * Fills the form from the presenter; a text field stays as it is when its presenter value is
     * null, and the tag and range sections hide when their lists are null or empty.
     */
    public void showView() {
        if (mPresenter.getIcon() != null) {
            GlideLoader.setCoverCircleRadius(mIvIcon, mPresenter.getIcon(), 20);
        }

        if (mPresenter.getName() != null) {
            mNameEdit.setText(mPresenter.getName());
            // Puts the cursor after the restored name.
            mNameEdit.setSelection(mPresenter.getName().length());
        }

        if (mPresenter.getIntro() != null) {
            mIntroEdit.setText(mPresenter.getIntro());
        }

        if (mPresenter.getRule() != null) {
            mRuleEdit.setText(mPresenter.getRule());
        }

        List<JSONObject> tags = getPresenter().allTags();
        if (tags != null && !tags.isEmpty()) {
            int screenMargin = getResources().getDimensionPixelSize(R.dimen.dp_16);

            mSelectTabs.setCallback(new TabStreamLayout.TabLayoutCallback<JSONObject>() {
                final int textLRPadding = getResources().getDimensionPixelSize(R.dimen.dp_15);
                final int textTBPadding = getResources().getDimensionPixelSize(R.dimen.dp_6);

                @Override
                public TextView createTextView(JSONObject bean) {
                    TextView txt = new TextView(getContext());
                    txt.setTextSize(12);
                    txt.setSingleLine();
                    txt.setPadding(textLRPadding, textTBPadding, textLRPadding, textTBPadding);
                    @ColorInt int textColor = ContextCompat.getColor(getContext(), R.color.app_theme_select_color_bg_text_color);
                    txt.setTextColor(ViewUtil.frameSelectedColor(textColor, PluginRely.getHighlightColor()));
                    txt.setBackground(ViewUtil.frameSelectedDrawable(1, 3, PluginRely.getHighlightColor(), PluginRely.getHighlightColor(), PluginRely.getHighlightColor(), Color.TRANSPARENT));
                    txt.setText(bean.getString("name"));
                    CreateReadingClubPresenter presenter = getPresenter();
                    // Tags already in the presenter's selected list start selected; membership
                    // uses contains, so it depends on JSONObject equality.
                    txt.setSelected(presenter.selectTags().contains(bean));
                    return txt;
                }

                @Override
                public void onClicked(View view, JSONObject bean) {
                    CreateReadingClubPresenter presenter = getPresenter();
                    boolean isSelected = view.isSelected();
                    // Tapping a selected tag deselects and removes it without any limit check.
                    if (isSelected) {
                        view.setSelected(false);
                        presenter.selectTags().remove(bean);
                        return;
                    }
                    // New selections stop at selectTagNum: with a limit of 3 and three already
                    // chosen, a fourth tap only shows the toast.
                    if (presenter.selectTags().size() >= presenter.selectTagNum()) {
                        PluginRely.showToast("最多选择" + presenter.selectTagNum() + "个标签");
                        return;
                    }
                    view.setSelected(!view.isSelected());
                    presenter.selectTags().add(bean);
                }
            });

            mSelectTabs.setMaxLines(0).setLeftMargin(screenMargin).setRightMargin(screenMargin).setKeywords(tags);

        } else {
            mSelectTab.setVisibility(View.GONE);
        }

        List<JSONObject> grades = getPresenter().getGrades();
        if (grades != null && !grades.isEmpty()) {
            JSONObject selectRange = getPresenter().getGrade();
            // Rows are rebuilt from scratch, so calling showView again does not duplicate them;
            // the row equal to getGrade() starts selected.
            mRangeRoot.removeAllViews();
            for (JSONObject bean : grades) {
                LinearLayout range = createRange(bean);
                mRangeRoot.addView(range);
                updateRange(range, bean.equals(selectRange));
            }
        } else {
            mShowRange.setVisibility(View.GONE);
        }

        // The last 8 characters are the bracketed title; in this 17-character string the link
        // spans 9 to 17 and the leading part spans 0 to 9.
        String txt = "我已认真阅读并同意《社区指导原则》";
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        // The underlined title part opens the agreement through the presenter.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.bgColor = Color.TRANSPARENT;
                ds.setColor(ContextCompat.getColor(getContext(), R.color.text_two_level_color));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@NonNull View widget) {
                mPresenter.gotoAgreement();
            }
        }, txt.length() - 8, txt.length(), 0);

        // The plain leading part toggles the checkbox, the same as tapping the icon.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.bgColor = Color.TRANSPARENT;
                ds.setColor(ContextCompat.getColor(getContext(), R.color.text_two_level_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                isAllowAgreement = !isAllowAgreement;
                updateAgreement();
            }
        }, 0, txt.length() - 8, 0);
        // LinkMovementMethod lets the spans receive clicks, and the transparent highlight keeps a
        // tap from tinting the text.
        mAgreementText.setHighlightColor(Color.TRANSPARENT);
        mAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementText.setText(builder);

    }

    private void updateAgreement() {
        // Ticked shows the select icon in the highlight color; unticked shows the normal icon in
        // the secondary text color.
        mAgreementBt.setTextColor(isAllowAgreement ? PluginRely.getHighlightColor() : ContextCompat.getColor(getContext(), R.color.text_two_level_color));
        mAgreementBt.setText(getResources().getString(isAllowAgreement ? R.string.icon_select : R.string.icon_select_normal));
    }


    private LinearLayout createRange(JSONObject bean) {
        LinearLayout range = new LinearLayout(getContext());
        range.setOrientation(LinearLayout.HORIZONTAL);
        TextView txt = new TextView(getContext());
        txt.setTextSize(15);
        txt.setText(bean.getString("name"));

        IconView iconView = new IconView(getContext());
        iconView.setTextSize(15);
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.dp_12);
        // The icon gets 12dp of left padding and half that, 6dp, on the right to separate it from
        // the label.
        iconView.setPadding(leftPadding, 0, leftPadding / 2, 0);
        range.addView(iconView);
        range.addView(txt);

        // The row's grade JSON is stored as its tag so the click handler can pass it to the
        // presenter.
        range.setTag(bean);
        range.setOnClickListener(v -> {
            int childCount = mRangeRoot.getChildCount();
            // Repaints every row with only the tapped one selected, so exactly one range appears
            // chosen before selectRange is written.
            for (int i = 0; i < childCount; i++) {
                LinearLayout rang = (LinearLayout) mRangeRoot.getChildAt(i);
                updateRange(rang, rang == v);
            }
            getPresenter().selectRange = (JSONObject) v.getTag();
        });
        return range;
    }

    private void sendCreate() {
        // Without a ticked agreement nothing is copied or sent.
        if (!isAllowAgreement) {
            PluginRely.showToast("请勾选协议！");
            return;
        }
        // The trimmed texts are written into the presenter's fields before mPresenter.sendCreate()
        // is called.
        getPresenter().name = editText(mNameEdit);
        getPresenter().intro = editText(mIntroEdit);
        getPresenter().rule = editText(mRuleEdit);
        mPresenter.sendCreate();
    }

    private String editText(EditText editText) {
        // Drops leading and trailing whitespace, so a field holding only spaces becomes "".
        return editText.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "path" extra becomes the presenter's avatar; the null check covers a result that
        // arrives before the views are bound.
        if (requestCode == 888 && data != null) {
            getPresenter().avatar = data.getStringExtra("path");
            if (mIvIcon != null) {
                GlideLoader.setCoverCircleRadius(mIvIcon, getPresenter().avatar, 20);
            }
        }

        // Any result for 777 other than RESULT_CANCELED counts as agreeing, and the intent data is
        // not read.
        if (requestCode == 777 && resultCode != Activity.RESULT_CANCELED) {
            isAllowAgreement = true;
            updateAgreement();
        }
    }

    public void editListener(EditText editText, TextView numberView, int max) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the full current length on every change.
                numberView.setText(s.length() + "/" + max);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Type 0 shows the intro example and any other value the rule example; the text comes from
     * getTitleContent(type), and the button only dismisses.
     */
    public void showDialog(int type) {
        new CenterCommentDialog(getContext())
                .showType(1)
                .setTitle(type == 0 ? "读书会简介示例" : "读书会规则示例")
                .content(content -> {
                    content.setBackground(ViewUtil.normalDrawable(10, ContextCompat.getColor(getContext(), R.color.bg_color)));
                    int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
                    content.setPadding(padding, padding, padding, padding);
                    content.setGravity(Gravity.LEFT);
                    content.setText(getPresenter().getTitleContent(type));
                })
                .setType2Submit("我知道了")
                .setOnDialogClickListener((dialog, op, v) -> dialog.dismiss())
                .show();
    }

    /**
     * Writes the example text into the intro field for type 0 and into the rule field otherwise.
     */
    private void copyContent(int type) {
        if (type == 0) {
            mIntroEdit.setText(getPresenter().getTitleContent(type));
        } else {
            mRuleEdit.setText(getPresenter().getTitleContent(type));
        }
    }


}
