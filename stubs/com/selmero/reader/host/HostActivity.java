// Stand-in for the host app's main activity (the host app is absent): it shows one page at a time
// as a stack, opens the plugin's routes through the plugin's start class and hands results back.
package com.selmero.reader.host;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.GroupPlugin;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;

import java.util.ArrayList;
import java.util.List;

public class HostActivity extends BaseActivity implements Router.Navigator {
    private final List<BaseFragment> pages = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PluginRely.setContext(getApplicationContext());
        Router.navigator = this;
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
    }

    /** Shows fragment above the current page; its result goes to that page under requestCode. */
    public void show(BaseFragment fragment, int requestCode) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!pages.isEmpty()) {
            transaction.hide(getTopPage());
        }
        pages.add(fragment);
        requestCodes.add(requestCode);
        transaction.add(container.getId(), fragment).commitNow();
    }

    public BaseFragment getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    @Override
    public void open(Activity activity, BaseFragment source, String url, BaseFragment fragment, Bundle bundle, int requestCode) {
        if (fragment == null && url != null) {
            fragment = Router.takeCachedFragment(url);
        }
        if (fragment == null) {
            fragment = GroupPlugin.createFragment(url);
        }
        if (fragment == null) {
            fragment = HostPage.create(url, bundle);
        } else if (bundle != null || fragment.getArguments() == null) {
            fragment.setArguments(bundle != null ? bundle : new Bundle());
        }
        show(fragment, requestCode);
    }

    @Override
    public boolean finish(BaseFragment fragment, int resultCode, Intent data) {
        int index = pages.indexOf(fragment);
        if (index <= 0) {
            return false;
        }
        BaseFragment below = pages.get(index - 1);
        pages.remove(index);
        int requestCode = requestCodes.remove(index);
        getFragmentManager().beginTransaction().remove(fragment).show(below).commitNow();
        if (requestCode >= 0) {
            below.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    @Override
    public void jump(int type, Intent intent) {
        show(HostPage.create("jump:" + type, intent == null ? null : intent.getExtras()), intent == null ? -1 : intent.getIntExtra("requestCode", -1));
    }

    @Override
    public void onBackPressed() {
        if (pages.size() > 1) {
            getTopPage().finish();
        } else {
            super.onBackPressed();
        }
    }
}
