/*
 * Drives the timed refresh of the discover tab and its channel pages. onResume (only under
 * IReader) and update both run mUpdatePageData through runTask. That runnable updates the theme,
 * then resets the tabs or reloads once enough minutes have passed since lastUpdateTime. reload
 * walks every channel, flags each DynamicFragment presenter to load, starts the page at the
 * current pager position and recurses into nested DiscoverFragment pages.
 */
package com.selmero.reader.group.presenter;

import android.os.Bundle;
import android.util.Log;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.dynamic.presenter.BaseDynamicPresenter;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.main.base.BaseMainPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.DateUtil;
import com.selmero.reader.util.RunTaskUtil;

/**
 * 圈子主页面P层
 */
public class DiscoverPresenter extends BaseMainPresenter<DiscoverFragment> {
    //计时器计时用
    private final Runnable mUpdatePageData = new Runnable() {
        @Override
        public void run() {
            // Registers itself with runTask while running; every return path below removes it
            // again.
            runTask.addRunTask(this);
            getView().updateTheme();
            // Minutes since the last refresh; with lastUpdateTime 0 this counts from the epoch, so the
            // threshold is always met.
            int uiViewMin = DateUtil.getOffsetMinutes(System.currentTimeMillis(), lastUpdateTime);
            // Example: refreshed at 10:00, now 10:07, threshold 5 gives 7 >= 5, so the pages
            // reload.
            boolean update = uiViewMin >= PluginRely.getPageUpdateTime();
            if (!update) {
                runTask.removeRunTask(this);
                return;
            }
            // A pending reset wins over reloading, and lastUpdateTime is left unchanged, so the
            // next run still meets the threshold.
            if (getView().isReset()) {
                getView().resetTab();
                runTask.removeRunTask(this);
                return;
            }
            reload(getView());
            // Restarts the refresh timer only under IReader; otherwise the time stays 0 and every
            // run reloads.
            lastUpdateTime = PluginRely.isIReader() ? System.currentTimeMillis() : 0;
            runTask.removeRunTask(this);

        }
    };
    //计时器
    private final RunTaskUtil runTask;
    //最后更新时间
    private long lastUpdateTime;

    public DiscoverPresenter(DiscoverFragment view) {
        super(view);
        runTask = new RunTaskUtil();
        // Under IReader the first reload waits a full interval after creation; elsewhere 0 makes
        // the first run reload.
        lastUpdateTime = PluginRely.isIReader() ? System.currentTimeMillis() : 0;
    }

    /**
     * Only channels whose client already holds a fragment are touched; position is this fragment's
     * own pager index, so inside a nested DiscoverFragment the started page is chosen by that
     * fragment's position.
     */
    public void reload(DiscoverFragment fragment) {
        int channelSize = fragment.getChannelSize();
        int position = fragment.getPagerPosition();
        for (int i = 0; i < channelSize; i++) {
            ChannelPage channelPage = fragment.getChannel(i);
            if (channelPage.mFragmentClient != null) {
                BaseFragment<?> baseFragment = channelPage.mFragmentClient.getFragment();
                if (baseFragment != null) {
                    Log.e("测试类转换", i + "," + baseFragment.getClass().getSimpleName());
                    if (baseFragment instanceof DynamicFragment) {
                        BaseDynamicPresenter<?, ?> presenter = (BaseDynamicPresenter<?, ?>) ((DynamicFragment) baseFragment).getPresenter();
                        presenter.setLoad(true);
                        if (position == i) {
                            presenter.onStart();
                        }
                    }
                    if (baseFragment instanceof DiscoverFragment) {
                        reload((DiscoverFragment) baseFragment);
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        if (!PluginRely.isIReader()) {
            return;
        }
        runTask.runTask(mUpdatePageData);
    }

    @Override
    public void update(Object id) {
        // The id is ignored; any update request runs the same refresh check, even outside IReader,
        // unlike onResume.
        runTask.runTask(mUpdatePageData);
    }

    @Override
    public String getMainTabTag() {
        return "meta_group";
    }

    @Override
    public void gotoRelease() {
        final String url = Router.makePluginUrl("meta_group") + "/ReleaseClubFragment";
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("newActivity", true);
        // Opens the meta_group release page in a new activity, passing 777 as the third argument
        // of startUrl.
        startUrl(url, bundle, 777);

    }
}
