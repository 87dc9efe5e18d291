/*
 * Reloads the discover tab's pages on a timer. onResume (only when PluginRely.isIReader()) and
 * update both hand refreshTask to a RunTaskUtil. The task reapplies the theme. Once enough minutes
 * have passed since lastUpdateTime, it flags each page's DynamicPresenter for auto-load, starts
 * the visible page's presenter and resets the timestamp.
 */
package app.group.discover.presenter;

import app.group.dynamic.presenter.DynamicPresenter;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.main.base.BaseMainPresenter;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentWrapper;
import com.selmero.reader.util.DateUtil;
import com.selmero.reader.util.RunTaskUtil;

public class DiscoverPresenter extends BaseMainPresenter<DiscoverFragment> {
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            taskRunner.addRunTask(this);
            getView().applyTheme();
            int skipMinute = DateUtil.getOffsetMinutes(System.currentTimeMillis(), lastUpdateTime);
            // The theme is applied on every run, but pages are only reloaded once the elapsed
            // minutes reach PluginRely.getPageUpdateTime().
            if (skipMinute < PluginRely.getPageUpdateTime()) return;
            int curPos = getView().getCurrentPosition();
            int pageCount = getView().getPageCount();
            for (int i = 0; i < pageCount; i++) {
                FragmentWrapper impl = getView().getPage(i).mFragmentClient;
                if (impl != null) {
                    BaseFragment fragment = impl.getFragment();
                    if (fragment != null) {
                        // Every page fragment must be a DynamicFragment whose presenter is a
                        // DynamicPresenter, or these casts throw ClassCastException.
                        DynamicPresenter presenter = (DynamicPresenter) ((DynamicFragment) fragment).getPresenter();
                        presenter.setAutoLoad(true);
                        // Only the page now on screen is started here; the other pages just get
                        // the auto-load flag.
                        if (curPos == i) {
                            presenter.onStart();
                        }
                    }
                }
            }
            // Outside iReader the timestamp is reset to 0 rather than to the current time.
            lastUpdateTime = PluginRely.isIReader() ? System.currentTimeMillis() : 0;
            taskRunner.removeRunTask(this);
        }
    };
    private final RunTaskUtil taskRunner = new RunTaskUtil();
    private long lastUpdateTime = PluginRely.isIReader() ? System.currentTimeMillis() : 0;

    public DiscoverPresenter(DiscoverFragment view) {
        super(view);
    }

    @Override
    public String getMainTabTag() {
        return "meta_group";
    }

    @Override
    public void onResume() {
        if (!PluginRely.isIReader()) return;
        taskRunner.runTask(refreshTask);
    }

    @Override
    public void update(Object args) {
        taskRunner.runTask(refreshTask);
    }
}
