/*
 * Builds the screen for composing a club post: a text box with a live length counter, one
 * attachment area that holds either up to nine images or one book, and three selector rows. The
 * add button opens a book picker or an image picker. The results come back through
 * onActivityResult into one of two GridImageView grids, and filling one grid hides the add button
 * and the other grid. The release button hands off to ReleaseClubPresenter, which can read the
 * form back through getInputText, getAddImagesData, getAddBookData and getInfo. Focus is shared
 * state: showDialog, onPause and the chooser's book entry drop the input focus, while onDismiss,
 * onResume and a cancel restore it.
 */
package com.selmero.reader.group.readingClub;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.fetcher.Config;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.BottomLineDialog;
import com.selmero.reader.ui.dialog.BottomSlidDialog;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.dialog.VisibleSelectDialog;
import com.selmero.reader.ui.widget.GridImageView;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.ui.widget.XBookView;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.ExtImgUtil;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;

import java.util.List;

/**
 * Implements View.OnClickListener for the clear button and selector rows, and
 * DialogInterface.OnDismissListener so closing a selector dialog can hand focus back to the text
 * box.
 */
public class ReleaseClubFragment extends BaseFragment<ReleaseClubPresenter> implements View.OnClickListener, DialogInterface.OnDismissListener {
    private EditText mEtInput;
    private TextView mTvNumber;
    private GridImageView<Uri, FrameLayout> mAddImageRoot;
    private GridImageView<String, FrameLayout> mAddBookRoot;
    private LinearLayout mAddRoot;
    private IconView mAddIcon;
    private TextView mAddTxt;
    private LinearLayout mBtRoot;
    private TextView mBtClear;
    private TextView mBtRelease;
    private RelativeLayout mSelectRoot;
    private LinearLayout mSelectOne;
    private IconView mIconOne;
    private TextView mIconText;
    private LinearLayout mSelectTwo;
    private IconView mTwoIcon;
    private TextView mTwoText;
    private LinearLayout mSelectThree;
    private IconView mThreeIcon;
    private TextView mThreeText;
    /**
     * Reused on every global layout pass to read the visible window frame, so no new Rect is made
     * per pass.
     */
    private final Rect rect = new Rect();
    /**
     * Club context passed in through setInfo; when non-null the selector rows are hidden, and it
     * is forwarded to the presenter when opening the book picker.
     */
    private ReaderClubInfo info;
    /**
     * Set to 1 just before the book picker opens and to 0 just before the image picker opens.
     */
    private int selectType = 0;
    private ExtImgUtil imgUtil;
    /**
     * Visibility choice; starts from Config.queryTenantVisible() and is replaced by the index
     * picked in VisibleSelectDialog.
     */
    private int visible = Config.queryTenantVisible();
    private View rootView;
    /**
     * True from showDialog until onDismiss; while set, the layout listener leaves the keyboard
     * padding unchanged.
     */
    private boolean isShowDialog = false;

    public ReleaseClubFragment() {
        // The presenter is attached in the constructor so mPresenter already exists when the
        // release button's click handler runs.
        setPresenter(new ReleaseClubPresenter(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept because the layout listener pads it to sit above the soft
        // keyboard.
        return (rootView = inflater.inflate(R.layout.fragment_release_club_layout, container, false));
    }

    /**
     * As written this returns false, so onViewCreated relabels the add button for books and
     * selectDialog goes straight to the book picker.
     */
    private boolean isSendImg() {
        PluginRely.isIReader();
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes the action bar placeholder to the status bar height, so content starts below the
        // status bar.
        view.findViewById(R.id.action_bar).getLayoutParams().height = Util.getStatusBarHeight();
        mEtInput = view.findViewById(R.id.et_input);
        mTvNumber = view.findViewById(R.id.tv_number);
        mAddImageRoot = view.findViewById(R.id.add_imager_root);
        mAddBookRoot = view.findViewById(R.id.add_book_root);
        mAddRoot = view.findViewById(R.id.add_root);
        mAddIcon = view.findViewById(R.id.add_icon);
        mAddTxt = view.findViewById(R.id.add_txt);
        mBtRoot = view.findViewById(R.id.bt_root);
        mBtClear = view.findViewById(R.id.bt_clear);
        mBtRelease = view.findViewById(R.id.bt_release);
        mSelectRoot = view.findViewById(R.id.select_root);
        mSelectOne = view.findViewById(R.id.select_one);
        mIconOne = view.findViewById(R.id.icon_one);
        mIconText = view.findViewById(R.id.icon_text);
        mSelectTwo = view.findViewById(R.id.select_two);
        mTwoIcon = view.findViewById(R.id.two_icon);
        mTwoText = view.findViewById(R.id.two_text);
        mSelectThree = view.findViewById(R.id.select_three);
        mThreeIcon = view.findViewById(R.id.three_icon);
        mThreeText = view.findViewById(R.id.three_text);

        int size = getResources().getDimensionPixelSize(R.dimen.dp_22);
        // Both gradient stops are the highlight color at alpha 128, so the add button gets a flat
        // half-transparent fill with corners of dp_22.
        mAddRoot.setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.BL_TR, size, new int[]{ViewUtil.alphaColor(PluginRely.getHighlightColor(), 128), ViewUtil.alphaColor(PluginRely.getHighlightColor(), 128)}));
        mAddIcon.setTextColor(PluginRely.getHighlightColor());
        mAddTxt.setTextColor(PluginRely.getHighlightColor());
        mBtRelease.setTextColor(PluginRely.getHighlightColor());

        mAddRoot.setOnClickListener(v -> selectDialog());
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 500; this watcher only updates the counter and
                // does not cut the text.
                mTvNumber.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtInput.setLongClickable(false);

        mBtClear.setOnClickListener(this);

        mBtRelease.setOnClickListener(v -> {
            mPresenter.release();
        });

        mBtRoot.setBackground(ViewUtil.frameDrawable2(1, 0, ContextCompat.getColor(getContext(), R.color.item_bg_stroke_color), ContextCompat.getColor(getContext(), R.color.import2_bg_color)));
        mSelectOne.setBackground(ViewUtil.frameDrawable2(1, size, ContextCompat.getColor(getContext(), R.color.item_bg_stroke_color), ContextCompat.getColor(getContext(), R.color.bg_color)));
        mSelectTwo.setBackground(ViewUtil.frameDrawable2(1, size, ContextCompat.getColor(getContext(), R.color.item_bg_stroke_color), ContextCompat.getColor(getContext(), R.color.bg_color)));
        mSelectThree.setBackground(ViewUtil.frameDrawable2(1, size, ContextCompat.getColor(getContext(), R.color.item_bg_stroke_color), ContextCompat.getColor(getContext(), R.color.bg_color)));


        // Runs on every layout change of the fragment view. It is skipped while a dialog is open,
        // so the padding is not recalculated under the dialog.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (isShowDialog) {
                return;
            }
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            int showHeight = Device.DisplayRealHeight();
            if (im.isActive()) {
                rect.set(0, 0, 0, 0);
                view.getWindowVisibleDisplayFrame(rect);
                showHeight = rect.bottom;
            }
            // With the input method inactive, showHeight stays the real display height and there
            // is no padding; otherwise padding is the part of the screen below the visible frame,
            // e.g. 2400 real height and a frame bottom of 1500 gives 900.
            rootView.setPadding(0, 0, 0, Device.DisplayRealHeight() - showHeight);
        });

        if (!isSendImg()) {
            mAddTxt.setText("添加图书");
        }

        // Image grid: at most nine cells plus an add tile, built by itemImgView and bound with a
        // center-cropped cover from the Uri.
        mAddImageRoot.set9(true).setMaxLength(9).setShowAdd(true).setRadii(0).setOnViewCallback(new GridImageView.OnViewCallback<FrameLayout, Uri>() {
            @Override
            public FrameLayout call() {
                return itemImgView();
            }

            @Override
            public void bindV(FrameLayout view, Uri s, int index, int size) {
                // The Uri is stored as the cell's tag because the close button in itemImgView
                // reads it back to know which image to remove.
                view.setTag(s);
                ImageView img = (ImageView) view.getChildAt(0);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideLoader.setCover(img, s);
            }

            // The add tile reopens the image picker, so the user can keep adding images until the
            // grid's limit of nine.
            public View callAdd() {
                IconView addImg = new IconView(getContext());
                addImg.setText(getResources().getString(R.string.icon_import));
                addImg.setTextSize(30);
                addImg.setGravity(Gravity.CENTER);
                addImg.setOnClickListener(v -> openImgs());
                addImg.setBackground(ViewUtil.frameDrawable2(1, 0, ContextCompat.getColor(getContext(), R.color.segment_line_color), 0));
                return addImg;
            }
        });
        // Book grid: one cell at most and no add tile. Each item is a JSON string produced by
        // addBooks.
        mAddBookRoot.set9(true).setMaxLength(1).setShowAdd(false).setRadii(0).setOnViewCallback(new GridImageView.OnViewCallback<FrameLayout, String>() {
            @Override
            public FrameLayout call() {
                return itemBookView();
            }

            @Override
            public void bindV(FrameLayout view, String s, int index, int size) {
                view.setTag(s);
                // Each bind parses the stored JSON string again and uses only its bookCoverUrl
                // field for the cover.
                JSONObject object = JSONObject.parseObject(s);
                ImageView img = (ImageView) view.getChildAt(0);
                GlideLoader.setBookCover(img, object.getString("bookCoverUrl"));
            }

            public View callAdd() {
                return null;
            }
        });

        // Read once at view creation, so setInfo must be called before the view is built for this
        // to take effect.
        mSelectRoot.setVisibility(info != null ? View.GONE : View.VISIBLE);
        mSelectOne.setOnClickListener(this);
        mSelectTwo.setOnClickListener(this);
        mSelectThree.setOnClickListener(this);
    }

    /**
     * Builds one book cell: an XBookView with side margins of dp_26 and a close icon pinned to the
     * top end.
     */
    private FrameLayout itemBookView() {
        FrameLayout itemRoot = new FrameLayout(getContext());
        itemRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_color));
        XBookView img = new XBookView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_26);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_26);
        itemRoot.addView(img, params);

        IconView imgClose = new IconView(getContext());
        imgClose.setText(getResources().getString(R.string.icon_close));
        imgClose.setTextSize(18);
        imgClose.setTextColor(getResources().getColor(R.color.app_theme_select_color_bg_text_color));
        imgClose.setBackground(ViewUtil.normalDrawable(ContextCompat.getColor(getContext(), R.color.two_level_color)));
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        itemRoot.addView(imgClose, params);

        imgClose.setOnClickListener(v -> {
            // The cell's tag is the book's JSON string set in bindV; any other tag type is
            // ignored.
            Object object = ((FrameLayout) v.getParent()).getTag();
            if (!(object instanceof String)) {
                return;
            }
            mAddBookRoot.removeImage((String) object);
            // After the last book is removed, the add button comes back so the user can choose
            // again.
            if (mAddBookRoot.getImages() == null || mAddBookRoot.getImages().size() == 0) {
                mAddRoot.setVisibility(View.VISIBLE);
            }
        });
        return itemRoot;
    }

    /**
     * Builds one image cell: a plain ImageView with a close icon at the top end, removed by the
     * Uri kept in the cell tag.
     */
    private FrameLayout itemImgView() {
        FrameLayout itemRoot = new FrameLayout(getContext());
        ImageView img = new ImageView(getContext());
        itemRoot.addView(img);

        IconView imgClose = new IconView(getContext());
        imgClose.setText(getResources().getString(R.string.icon_close));
        imgClose.setTextSize(18);
        imgClose.setTextColor(getResources().getColor(R.color.app_theme_select_color_bg_text_color));
        imgClose.setBackground(ViewUtil.normalDrawable(ContextCompat.getColor(getContext(), R.color.two_level_color)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        itemRoot.addView(imgClose, params);

        imgClose.setOnClickListener(v -> {
            Object object = ((FrameLayout) v.getParent()).getTag();
            if (!(object instanceof Uri)) {
                return;
            }
            mAddImageRoot.removeImage((Uri) object);
            if (mAddImageRoot.getImages() == null || mAddImageRoot.getImages().size() == 0) {
                mAddRoot.setVisibility(View.VISIBLE);
            }
        });
        return itemRoot;
    }


    /**
     * 选择添加书籍或图片
     */
    public void selectDialog() {
        // When isSendImg is false the chooser is never built; the book picker opens directly with
        // selectType set to 1.
        if (!isSendImg()) {
            selectType = 1;
            openBooks();
            return;
        }

        int size = getResources().getDimensionPixelSize(R.dimen.dp_54);

        BottomLineDialog dialog = new BottomLineDialog(getContext());
        dialog.setTitle(new BottomLineDialog.TextInfo().setTextHeight(size).setText("书籍").setTypeface(Typeface.DEFAULT).setListener(v -> {
            dialog.dismiss();
            // Focus is dropped before the book picker starts. The image entry below does not do
            // this.
            clearFocus();
            selectType = 1;
            openBooks();
        }));

        BottomLineDialog.TextInfo info = new BottomLineDialog.TextInfo().setTextHeight(size).setText("图片").setListener(v -> {
            dialog.dismiss();
            selectType = 0;
            openImgs();
        });
        dialog.setDataView(new BottomLineDialog.TextInfo[]{info});

        // The variable is reused for the dialog's clear entry, whose only job is to close the
        // dialog and give focus back to the text box.
        info = new BottomLineDialog.TextInfo();
        info.listener = v -> {
            dialog.dismiss();
            requestEtFocusable();
        };

        dialog.setClear(info);

        // Goes through showDialog so isShowDialog is set and the keyboard padding is frozen while
        // the chooser is up.
        showDialog(dialog);
    }


    private void openBooks() {
        mPresenter.openBooks(info);
    }

    /**
     * The ExtImgUtil is created once and kept, because later activity and permission results have
     * to reach the same instance.
     */
    private void openImgs() {
        if (imgUtil == null) {
            imgUtil = new ExtImgUtil(getActivity()).setOpenType(1).setSingle(false);
        }
        imgUtil.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image helper sees every result first. If it reports the result as handled, the
        // request-code branches below are skipped.
        if (imgUtil != null && imgUtil.result(requestCode, resultCode, data)) {
            return;
        }
        // Code 1002 carries picked images: a single Uri in getData, or several in ClipData.
        if (requestCode == 1002 && data != null) {
            if (data.getData() != null) {
                addImages(data.getData());
            } else if (data.getClipData() != null) {
                int size = data.getClipData().getItemCount();
                // ClipData is capped at nine items. For example, 12 selected images show the toast
                // and only items 0 to 8 are added.
                if (size > 9) {
                    PluginRely.showToast("最多选择9张图片");
                    size = 9;
                }
                for (int i = 0; i < size; i++) {
                    ClipData.Item item = data.getClipData().getItemAt(i);
                    addImages(item.getUri());
                }
            }
            return;
        }
        // Code 777 carries the chosen books as a JSON array string in the "content" extra.
        if (requestCode == 777&&data!=null) {
            String booksJson = data.getStringExtra("content");
            addBooks(booksJson);
        }
        Log.e("测试焦点改变", "刷新页面=");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only if the image picker has been created, since only
        // it asks for them.
        if (imgUtil != null) {
            imgUtil.permissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen, for example from a picker, refocuses the text box and raises
        // the keyboard.
        requestEtFocusable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen makes the text box unfocusable, so it cannot hold focus while hidden.
        clearFocus();
    }

    /**
     * Reverses clearFocus: focusability has to be restored before requestFocus can succeed. Then
     * the keyboard is shown.
     */
    private void requestEtFocusable() {
        if (mEtInput == null) {
            return;
        }
        Log.e("测试焦点改变", "请求焦点=");
        mEtInput.setFocusable(true);
        mEtInput.setFocusableInTouchMode(true);
        mEtInput.requestFocus();
        mEtInput.findFocus();
        Util.showInputMethodManagerKeyStore(mEtInput, true);
    }

    /**
     * Turns focusability off as well as clearing focus, so the text box cannot take focus again
     * until requestEtFocusable runs. Safe to call before the views exist.
     */
    private void clearFocus() {
        if (mEtInput == null) {
            return;
        }
        Log.e("测试焦点改变", "释放焦点=");
        mEtInput.setFocusable(false);
        mEtInput.setFocusableInTouchMode(false);
        mEtInput.clearFocus();
    }

    /**
     * Parses the extra as a list of JSONObject and stores each book as its own serialized string.
     * A null or empty list returns early and the UI stays as it was.
     */
    private void addBooks(String booksJson) {
        List<JSONObject> list = JSONObject.parseObject(booksJson, new TypeReference<List<JSONObject>>() {
        });
        if (list == null || list.isEmpty()) {
            return;
        }
        mAddBookRoot.setVisibility(View.VISIBLE);
        for (JSONObject book : list) {
            mAddBookRoot.addImage(book.toJSONString());
        }
        // Books and images do not appear together: once books are added, the add button and the
        // image grid are hidden.
        mAddRoot.setVisibility(View.GONE);
        mAddImageRoot.setVisibility(View.GONE);
    }

    /**
     * Adds one image, shows the image grid, and hides the add button and the book grid.
     */
    private void addImages(Uri item) {
        mAddImageRoot.setVisibility(View.VISIBLE);
        mAddImageRoot.addImage(item);
        mAddRoot.setVisibility(View.GONE);
        mAddBookRoot.setVisibility(View.GONE);
    }

    /**
     * Only stores the value. The selector rows read it in onViewCreated and the book picker reads
     * it later.
     */
    public void setInfo(ReaderClubInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        if (mBtClear == v) {
            // Blank input leaves at once. Otherwise a confirm dialog is shown, where index 1
            // finishes and index 0 refocuses the text box.
            if (TextUtils.isEmpty(mEtInput.getText().toString())) {
                finish();
                return;
            }
            // This confirm dialog is shown directly rather than through showDialog, so
            // isShowDialog stays false and focus is not dropped first.
            new CenterCommentDialog(getContext()).title(titleView -> titleView.setVisibility(View.GONE)).setContent("推出后将清空内容").setRight("确定").setLeft("取消").setOnDialogClickListener((baseDialog, i, dialogView) -> {
                baseDialog.dismiss();
                if (i == 1) {
                    finish();
                }
                if (i == 0) {
                    requestEtFocusable();
                }
            }).show();
            return;
        }

        // Each selector dialog uses this fragment as its dismiss listener, so closing it by any
        // route resets isShowDialog and refocuses the input.
        if (mSelectOne == v) {
            BottomSlidDialog dialog = new BottomSlidDialog(getContext());
            dialog.setContentView(selectClassifyViewGroup(dialog));
            dialog.setOnDismissListener(this);
            showDialog(dialog);
            return;
        }
        if (mSelectTwo == v) {
            BottomSlidDialog dialog = new BottomSlidDialog(getContext());
            dialog.setContentView(selectTopicViewGroup(dialog));
            dialog.setOnDismissListener(this);
            showDialog(dialog);
            return;
        }
        if (mSelectThree == v) {
            VisibleSelectDialog dialog = new VisibleSelectDialog(getContext(), visible);
            dialog.setItemClickListener((itemView, i, baseDialog) -> {
                baseDialog.dismiss();
                // The clicked index becomes the new visibility value and the third row's icon and
                // label are redrawn from it.
                visible = i;
                updateSelectThree();
            });
            dialog.setOnDismissListener(this);
            showDialog(dialog);
        }
    }

    /**
     * Value 1 and value 3 each get their own icon and label; any other value uses the briefcase
     * icon and third label.
     */
    private void updateSelectThree() {
        switch (visible) {
            case 1:
                mThreeIcon.setText(getResources().getString(R.string.icon_function_private_img));
                mThreeText.setText("公开");
                break;
            case 3:
                mThreeIcon.setText(getResources().getString(R.string.icon_private));
                mThreeText.setText("私密");
                break;
            default:
                mThreeIcon.setText(getResources().getString(R.string.icon_briefcase));
                mThreeText.setText("机构");
                break;
        }
    }

    /**
     * Sets the flag after show() and then drops focus, so the keyboard padding stays fixed while
     * the dialog is open. onDismiss undoes both.
     */
    private void showDialog(BaseDialog dialog) {
        dialog.show();
        isShowDialog = true;
        clearFocus();
    }

    /**
     * Inflates the topic picker content; its close button dismisses the dialog, which also
     * triggers onDismiss.
     */
    private View selectTopicViewGroup(BottomSlidDialog dialog) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_topic_layout, null);
        EditText searchInput = rootView.findViewById(R.id.search_input);
        TextView closeButton = rootView.findViewById(R.id.bt_clear);
        SuperRecycleView recyclerView = rootView.findViewById(R.id.recyclerView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return rootView;
    }

    /**
     * Inflates the classify picker content; its close button works the same way as the topic
     * picker's.
     */
    private View selectClassifyViewGroup(BottomSlidDialog dialog) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_classify_layout, null);
        SuperRecycleView recyclerView = rootView.findViewById(R.id.recyclerView);
        Button closeButton = rootView.findViewById(R.id.bt_clear);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the flag before refocusing, so the layout listener resumes padding for the
        // keyboard that requestEtFocusable raises.
        isShowDialog = false;
        requestEtFocusable();
    }


    /**
     * Returns null before the view exists, otherwise the input with surrounding whitespace
     * trimmed.
     */
    public String getInputText() {
        if (mEtInput == null) {
            return null;
        }
        return mEtInput.getText().toString().trim();
    }

    /**
     * Returns null before the view exists, otherwise the Uris held by the image grid.
     */
    public List<Uri> getAddImagesData() {
        if (mAddImageRoot == null) {
            return null;
        }
        return mAddImageRoot.getImages();
    }

    /**
     * Returns null before the view exists, otherwise the book JSON strings held by the book grid.
     */
    public List<String> getAddBookData() {
        if (mAddBookRoot == null) {
            return null;
        }
        return mAddBookRoot.getImages();
    }

    public ReaderClubInfo getInfo() {
        return info;
    }
}
