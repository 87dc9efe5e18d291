/*
 * Collects a real name and an identity number, checks them locally and posts them to the server
 * for real-name verification. initView builds the screen, including an agreement sentence with two
 * clickable regions and a checkbox-style icon; both the icon and the body of the sentence flip
 * isAllowAgreement. send() runs the local checks in order and then posts a JSON body. On success
 * it marks the current user as certified, persists that, returns RESULT_OK and closes; on failure
 * it shows a dialog. Returning from the agreement page through onActivityResult also ticks the
 * agreement.
 */
package com.selmero.reader.group.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.ThemeRelativeLayout;
import com.selmero.reader.util.ViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdentityFragment extends BaseFragment<FragmentPresenter<IdentityFragment>> {
    private EditText mNameEdit;
    private EditText mNumberEdit;
    private IconView mAgreementIcon;
    private TextView mAgreementText;
    private TextView mBtEnd;
    private LinearLayout mTextRoot;
    private RelativeLayout mEditRoot1;
    private RelativeLayout mEditRoot2;
    private TitleBar mTitleBar;
    private ThemeRelativeLayout rootView;
    /**
     * Starts false, so the user must tick the agreement before send() will submit; updateAgreement
     * must be called after every change so the icon matches.
     */
    private boolean isAllowAgreement=false;
    /**
     * Accepts exactly 18 characters: a first digit 1-9 and five more digits, a year starting 19 or
     * 20, a month 01-12, a day 01-31, three digits, then a digit or X/x; for example
     * "110105199003071234" matches.
     */
    String identityNumberRegex = "^[1-9]\\d{5}(19|20)\\d{2}((0[1-9])|(1[0-2]))((0[1-9])|([12]\\d)|(3[01]))\\d{3}(\\d|X|x)$";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the layout's root is a ThemeRelativeLayout; initView later uses
        // rootView, so this must run before onViewCreated.
        return rootView= (ThemeRelativeLayout) inflater.inflate(R.layout.fragment_identity_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        mTitleBar=view.findViewById(R.id.title_bar);
        mEditRoot1=view.findViewById(R.id.edit_root1);
        mNameEdit=view.findViewById(R.id.name_edit);
        mEditRoot2=view.findViewById(R.id.edit_root2);
        mNumberEdit=view.findViewById(R.id.number_edit);
        mTextRoot=view.findViewById(R.id.text_root);
        mAgreementIcon=view.findViewById(R.id.agreement_icon);
        mAgreementText=view.findViewById(R.id.agreement_text);
        mBtEnd=view.findViewById(R.id.bt_end);

        rootView.setThemeHeight_all(0.4f);
        // Three copies of the highlight colour with alpha arguments 38, 15 and 0 are handed to the
        // themed root, so its background follows the current highlight colour.
        rootView.setColors(new int[]{ViewUtil.alphaColor(PluginRely.getHighlightColor(),38),ViewUtil.alphaColor(PluginRely.getHighlightColor(),15),ViewUtil.alphaColor(PluginRely.getHighlightColor(),0)});
        mTitleBar.setImmersive(true);
        mTitleBar.setNavigationIconDefault();
        mTitleBar.setNavigationOnClickListener(view1 -> finish());
        String text="你提交的信息仅用于实名认证身份核验，星河书城将采取严格的技术措施保护你的个人信息。勾选并提交后即代表你同意《用户授权协议》";
        SpannableStringBuilder style=new SpannableStringBuilder(text);
        // The last 8 characters are the agreement title and open the agreement page
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Zeroing the background colour and, below, the TextView highlight colour stops a
                // tap on a span from leaving a coloured block behind.
                ds.bgColor = 0;
                ds.setColor(ContextCompat.getColor(getContext(),R.color.text_two_level_color));
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View view) {
                gotoAgreement();
            }
        },text.length()-8,text.length(),0);
        // Covers everything before the agreement title, so tapping anywhere in the body text
        // toggles consent just like the icon; its offsets must stay in step with the first span if
        // the text changes.
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.bgColor = 0;
                ds.setColor(ContextCompat.getColor(getContext(),R.color.text_two_level_color));
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View view) {
                isAllowAgreement=!isAllowAgreement;
                updateAgreement();
            }
        },0,text.length()-8,0);
        mAgreementText.setHighlightColor(0);
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpans, and
        // neither span's onClick would fire.
        mAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementText.setText(style);
        mAgreementIcon.setOnClickListener(view1 -> {
            isAllowAgreement=!isAllowAgreement;
            updateAgreement();
        });
        mBtEnd.setOnClickListener(view1 -> send());
        // The two input rows get complementary corner radii, first 20,20,0,0 and then 0,0,20,20,
        // so that stacked together they show one rounded block.
        mEditRoot1.setBackground(ViewUtil.radiusThemeDrawable(20,20,0,0, ContextCompat.getColor(getContext(),R.color.app_theme_select_color_bg_text_color)));
        mEditRoot2.setBackground(ViewUtil.radiusThemeDrawable(0,0,20,20, ContextCompat.getColor(getContext(),R.color.app_theme_select_color_bg_text_color)));
        mTextRoot.setBackground(ViewUtil.normalDrawable(10,ContextCompat.getColor(getContext(),R.color.bg_color)));
        mBtEnd.setBackground(ViewUtil.normalDrawable(10, PluginRely.getHighlightColor()));
    }

    /**
     * Checks run in order (empty name, empty number, number pattern, agreement), and only the
     * first failure is toasted; both fields are trimmed, so input made only of spaces counts as
     * empty.
     */
    private void send(){
        String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            PluginRely.showToast("请输入姓名");
            return;
        }
        String number = mNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(number)){
            PluginRely.showToast("请输入身份证号码");
            return;
        }
        if (!validateIDCard(number)){
            PluginRely.showToast("请输入正确的身份证号码");
            return;
        }
        if (!isAllowAgreement){
            PluginRely.showToast("未选中协议");
            return;
        }
        // The progress dialog is hidden in both fetch callbacks, so every path out of the request
        // clears it.
        showProgressDialog("提交中...");
        JSONObject object= new JSONObject();
        object.put("realName",name);
        object.put("idNumber",number);
        new Fetcher.Build()
                        .setDefHeadContent()
                        .setJsonParams(object.toJSONString())
                        .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                            public void showError(int errCode, String errStr) {
                                hideProgressDialog();
                                showErrorDialog(errStr);
                            }

                            @Override
                            public void showView(NetInfo<Boolean> data, boolean isCache) {
                                hideProgressDialog();
                                // Success is decided by the request reaching showView; the flag is
                                // written to the in-memory user and then persisted, before the
                                // result is set and the screen closes.
                                UserDataManager.getInstance().getCurrentUser().setCertified(true);
                                UserDataManager.getInstance().daoUpdate(0);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }).build(body -> parseNetInfo(body)).fetch_Post(UrlManager.getBasePath()+ "/api/front/user/verify");
    }
    private NetInfo parseNetInfo(String body){
        // The anonymous TypeReference keeps the generic Boolean argument, which a plain class
        // token would lose, so fastjson builds NetInfo<Boolean>.
        return JSONObject.parseObject(body,new TypeReference<NetInfo<Boolean>>(){});
    }

    private void showErrorDialog(String content){
        new CenterCommentDialog(getContext()).showType(1)
                .setTitle("认证失败!")
                .setContent(content)
                .setType2Submit("确认")
                .setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, int action, View view) {
                     dialog.dismiss();
                    }
                }).show();
    }
    /**
     * Compiles the pattern on every call and needs a full match of the whole string; callers pass
     * the trimmed number from send().
     */
    public boolean validateIDCard(String idNumber) {
        Pattern pattern = Pattern.compile(identityNumberRegex);
        Matcher matcher = pattern.matcher(idNumber);
        return matcher.matches();
    }
    /**
     * Shows the selected glyph in the highlight colour when consent is on, and the normal glyph in
     * the secondary text colour when it is off.
     */
    private void updateAgreement(){
        mAgreementIcon.setTextColor(isAllowAgreement? PluginRely.getHighlightColor(): ContextCompat.getColor(getContext(),R.color.text_two_level_color));
        mAgreementIcon.setText(getResources().getString(isAllowAgreement?R.string.icon_select:R.string.icon_select_normal));
    }
    protected void gotoAgreement(){
        Intent intent = new Intent();
        intent.putExtra("href", UrlManager.getBaseH5Path() + "/pages/ricktext/index?scene=10&wx=true");
        intent.putExtra("title", "协议");
        intent.putExtra("newActivity", true);
        // 777 is the same code that onActivityResult checks for, which ties this page's result
        // back to the consent flag.
        intent.putExtra("requestCode", 777);
        PluginRely.jump(8,intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except RESULT_CANCELED on code 777 sets consent to true rather than toggling
        // it, so coming back from the agreement never clears a tick that is already there.
        if (requestCode==777&&resultCode!=Activity.RESULT_CANCELED){
            isAllowAgreement=true;
            updateAgreement();
        }
    }
}
