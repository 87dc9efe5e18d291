/*
 * Refreshes the tab's theme and child pages when the view resumes or update is called, running the
 * work as refreshTask on a RunTaskUtil. Once enough minutes have passed since lastRefreshTime
 * (compared against PluginRely.getPageUpdateTime), the task either reloads the channel list if it
 * changed, or flags every nested DynamicFragment's ListPresenter for reload and restarts only the
 * one on the visible page. refreshChildFragments recurses into DiscoverFragment pages nested
 * inside channels.
 */
package group7;

import android.os.Bundle;
import android.util.Log;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.main.base.BaseMainPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentWrapper;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.DateUtil;
import com.selmero.reader.util.RunTaskUtil;

import group4.ListPresenter;

public class DiscoverTabPresenter extends BaseMainPresenter<DiscoverFragment> {

    private final RunTaskUtil taskRunner;

    /**
     * Registers itself on taskRunner before its work and removes itself afterwards.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {

            taskRunner.addRunTask(this);
            getView().refreshTheme();
            final boolean hasTimeout = DateUtil.getOffsetMinutes(System.currentTimeMillis(), lastRefreshTime) >= PluginRely.getPageUpdateTime();
            if (hasTimeout) {
                // This branch leaves lastRefreshTime untouched, so the next run still sees the
                // timeout and checks the channels again.
                if(getView().isChannelsChanged()) {
                    getView().refreshChannels();
                }
                else {
                    refreshChildFragments(getView());
                    // Outside IReader the stamp goes back to 0 instead of the current time.
                    lastRefreshTime = PluginRely.isIReader() ? System.currentTimeMillis() : 0;
                }
            }
            taskRunner.removeRunTask(this);
        }
    };

    /**
     * Shared by the constructor and refreshTask; it is written only after a child refresh.
     */
    private long lastRefreshTime;

    public DiscoverTabPresenter(DiscoverFragment view) {
        super(view);
        this.taskRunner = new RunTaskUtil();
        this.lastRefreshTime = PluginRely.isIReader() ? System.currentTimeMillis() : 0;
    }

    public void openSearch() {
        final String dynamicPath = "meta_group";
        final String url = Router.makePluginUrl(dynamicPath)+"/search";
        final Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity",true);
        startUrl(url,bundle);
    }

    /**
     * Skips channels that have no wrapper or no created fragment. A DynamicFragment's presenter is
     * cast to ListPresenter, so it must be one.
     */
    public void refreshChildFragments(DiscoverFragment group) {
        final int count = group.getChannelCount();
        final int position = group.getCurrentPageIndex();
        for(int i=0;i<count;i++) {
            final ChannelPage page = group.getChannel(i);
            final FragmentWrapper fWrapper = page.mFragmentClient;
            if (fWrapper != null) {
                final BaseFragment fragment = fWrapper.getFragment();
                if(fragment != null) {
                    Log.e("测试类转换",i+","+fragment.getClass().getSimpleName());
                    if(fragment instanceof DynamicFragment) {
                        final ListPresenter presenter = (ListPresenter) ((DynamicFragment) fragment).getPresenter();
                        presenter.setNeedReload(true);
                        // Only the page at the group's current index restarts now; the other pages
                        // are only flagged.
                        if(position == i) presenter.onStart();
                    }
                    if(fragment instanceof DiscoverFragment) {
                        // A nested group is walked with its own current index, not the outer one.
                        refreshChildFragments((DiscoverFragment)fragment);
                    }
                }
            }
        }
    }

    @Override
    public String getMainTabTag() {
        return "meta_group";
    }

    /*
    * View onResume跳转 刷新子页面
    * */
    @Override
    public void onResume() {
        // Only IReader refreshes on resume, while update runs the task on every platform.
        if(!PluginRely.isIReader()) return;
        taskRunner.runTask(refreshTask);
    }

    @Override
    public void update(Object data) {
        taskRunner.runTask(refreshTask);
    }
}
