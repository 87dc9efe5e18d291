/*
 * Shows a managed reading club's header (avatar, name and number) and wires three entry rows and a
 * dissolve button to ManagerReadingClubPresenter. The club comes from the serializable "info"
 * argument in onCreate. onViewCreated looks up every view before initView, which uses those fields
 * at once and then fills the header. The presenter reads the public clubInfo field directly, so a
 * missing argument leaves the header blank and makes its actions return early.
 */
package com.selmero.reader.group.readingClub.mangaer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.model.ReaderClubInfo;
import com.selmero.reader.group.ui.SquareImageView;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.util.ViewUtil;

public class ManagerReadingClubFragment extends BaseFragment<ManagerReadingClubPresenter> {
    /**
     * Public so the presenter can read it; null when the "info" argument is missing.
     */
    public ReaderClubInfo clubInfo;
    private TitleBar mTitleBar;
    private SquareImageView mIvIcon;
    private TextView mTvName;
    private TextView mTvName2;
    private RelativeLayout mBtBt1;
    private RelativeLayout mBtBt2;
    private RelativeLayout mBtBt3;
    private TextView mBtSend;

    public ManagerReadingClubFragment() {
        // The presenter is attached in the constructor so it exists before any lifecycle callback
        // uses mPresenter.
        setPresenter(new ManagerReadingClubPresenter(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            clubInfo = (ReaderClubInfo) arguments.getSerializable("info");
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager_reading_club_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mTitleBar = view.findViewById(R.id.title_bar);
        mIvIcon = view.findViewById(R.id.iv_icon);
        mTvName = view.findViewById(R.id.tv_name);
        mTvName2 = view.findViewById(R.id.tv_name2);
        mBtBt1 = view.findViewById(R.id.bt_bt1);
        mBtBt2 = view.findViewById(R.id.bt_bt2);
        mBtBt3 = view.findViewById(R.id.bt_bt3);
        mBtSend = view.findViewById(R.id.bt_send);
        // All views are found first because initView and initData dereference them straight away.
        initView();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        mTitleBar.setImmersive(true);
        mTitleBar.setNavigationIconDefault();
        mTitleBar.setNavigationOnClickListener(v -> {
            finish();
        });
        mTitleBar.setTitleCenter("管理读书会");
        mBtSend.setBackground(ViewUtil.normalDrawable(3f, ContextCompat.getColor(getContext(), R.color.app_theme2_color)));
        mBtSend.setTextColor(PluginRely.getHighlightColor());
        mBtSend.setOnClickListener(v -> {
            this.mPresenter.dissolution();
        });
        // Rows map to presenter types 1, 2 and 3: edit profile, member management and book list
        // management.
        mBtBt1.setOnClickListener(v -> {
            this.mPresenter.gotoOther(1);
        });
        mBtBt2.setOnClickListener(v -> {
            this.mPresenter.gotoOther(2);
        });
        mBtBt3.setOnClickListener(v -> {
            this.mPresenter.gotoOther(3);
        });
        initData();
    }

    private void initData() {
        // Without club data the header views keep their layout defaults.
        if (clubInfo == null)
            return;
        GlideLoader.setCoverCircleRadius(mIvIcon, clubInfo.getAvatar(), 0, 10);
        mTvName.setText(clubInfo.getName());
        // The club number is shown after a fixed label prefix.
        mTvName2.setText("编号:" + clubInfo.getPartyNo());
    }
}
