/*
 * Shows a read-only summary of one reading club, taken from a serialized club object in the
 * fragment arguments. onCreate reads that object before any view exists, and onViewCreated then
 * binds the views and fills them. It uses a plain FragmentPresenter because the screen makes no
 * requests and holds no logic of its own.
 */
package com.selmero.reader.group.readingClub.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.group.ui.SquareImageView;
import com.selmero.reader.group.ui.TitleLayout;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.MsgView;
import com.selmero.reader.util.Util;

public class ReadingClubInfoFragment extends BaseFragment<FragmentPresenter<ReadingClubInfoFragment>> {

    private TitleBar mTitleBar;
    private TitleLayout mItemTitle;
    private SquareImageView mIvCover;
    private MsgView mMsgView;
    private TextView mTvName;
    private TextView mTvClassify;
    private TextView mTvNumber;
    private TextView mBtAdd;
    private RelativeLayout mOtherRoot;
    private TextView mIntroDetails;
    private TextView mRuleDetails;

    /**
     * Set from the "info" argument and null when no arguments were supplied.
     */
    private ReaderClubInfo info;

    public ReadingClubInfoFragment() {
        setPresenter(new FragmentPresenter<>(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = (ReaderClubInfo) bundle.getSerializable("info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches it.
        return inflater.inflate(R.layout.fragment_reading_club_info_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = view.findViewById(R.id.title_bar);
        mItemTitle = view.findViewById(R.id.item_title);
        mIvCover = view.findViewById(R.id.iv_cover);
        mMsgView = view.findViewById(R.id.msg_view);
        mTvName = view.findViewById(R.id.tv_name);
        mTvClassify = view.findViewById(R.id.tv_classify);
        mTvNumber = view.findViewById(R.id.tv_number);
        mBtAdd = view.findViewById(R.id.bt_add);
        mOtherRoot = view.findViewById(R.id.other_root);
        mIntroDetails = view.findViewById(R.id.intro_details);
        mRuleDetails = view.findViewById(R.id.rule_details);

        // The back button finishes the screen.
        mTitleBar.setImmersive(true);
        mTitleBar.setNavigationIconDefault();
        mTitleBar.setNavigationOnClickListener(v -> finish());
        mTitleBar.setTitleCenter("读书会简介");

        // The layout's title item, message view, extra section and add button are hidden because
        // this screen only displays details.
        Util.hideViews(mItemTitle, mMsgView, mOtherRoot, mBtAdd);

        // Without info the views keep their layout defaults. The avatar is loaded by GlideLoader
        // with the two extra arguments 0 and 10, and the number is shown after a fixed label
        // prefix.
        if (info != null) {
            GlideLoader.setCoverCircleRadius(mIvCover, info.getAvatar(), 0, 10);
            mTvName.setText(info.getName());
            mTvNumber.setText("编号:" + info.getPartyNo());
            mIntroDetails.setText(info.getIntro());
            mRuleDetails.setText(info.getSpeechRules());
        }
    }
}
