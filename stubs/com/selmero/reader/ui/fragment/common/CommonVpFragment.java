// Stand-in for the host app's CommonVpFragment (the host app is absent).
package com.selmero.reader.ui.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.adapter.PageAdapter;
import com.selmero.reader.ui.fragment.common.presenter.CommonVpPresenter;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.titlebar.TitleBar;

import java.util.List;

/**
 * A tabbed page: a title bar (when the "showTitleText" argument is set) over a TbViewPager whose
 * tabs are the presenter's channel pages and whose pages are the presenter's fragments.
 */
public class CommonVpFragment extends BaseFragment<CommonVpPresenter> {
    private TbViewPager tbViewPager;

    public CommonVpFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout frame = new FrameLayout(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        frame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle args = getArguments();
        String title = args == null ? null : args.getString("showTitleText");
        if (title != null) {
            TitleBar titleBar = new TitleBar(context);
            titleBar.setImmersive(true);
            titleBar.setNavigationIconDefault();
            titleBar.setNavigationOnClickListener(v -> finish());
            titleBar.setTitleCenter(title);
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        tbViewPager = new TbViewPager(context);
        if (title == null) {
            tbViewPager.getIcBack().setVisibility(View.VISIBLE);
            tbViewPager.getIcBack().setOnClickListener(v -> finish());
        }
        root.addView(tbViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PageAdapter adapter = new PageAdapter(this, null) {
            @Override
            public List getChannelList() {
                return mPresenter.getChannelPage();
            }

            @Override
            public BaseFragment initFragment(int position, Bundle bundle) {
                return mPresenter.initFragment(position, bundle);
            }
        };
        adapter.setViewPager(tbViewPager.getViewPager());
        tbViewPager.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    public TbViewPager getTbViewPager() {
        return tbViewPager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) mPresenter.result(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (mPresenter != null) mPresenter.result(requestCode, resultCode, data);
    }
}
