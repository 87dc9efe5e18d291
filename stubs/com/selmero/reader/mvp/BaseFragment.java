// Stand-in for the host app's BaseFragment (the host app is absent).
package com.selmero.reader.mvp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.selmero.reader.router.Router;

public class BaseFragment<P extends FragmentPresenter> extends Fragment {
    protected P mPresenter;
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData;
    private Activity shownIn;

    public BaseFragment() {
    }

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }

    /** The hosting activity; after the page closed, the one it was shown in (null before it was shown). */
    @Override
    public Activity getContext() {
        return getActivity() != null ? getActivity() : shownIn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        shownIn = getActivity();
    }

    /** The root view when it is a FrameLayout. */
    public FrameLayout getRootView() {
        View view = getView();
        return view instanceof FrameLayout ? (FrameLayout) view : null;
    }

    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isHosted()) {
            super.onCreate(savedInstanceState);
        }
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if (isHosted()) {
            super.onStart();
        }
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        if (isHosted()) {
            super.onStop();
        }
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        if (isHosted()) {
            super.onDestroy();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Result of a fragment this one started with a request code. */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Lets the fragment handle a routed sub-path itself; false means it did not. */
    public boolean routerPath(String path) {
        return false;
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void finish() {
        hideProgressDialog();
        if (Router.finish(this, resultCode, resultData)) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, resultData);
            activity.finish();
        }
    }

    public void showProgressDialog(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(message);
        }
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    public void showLoading() {
    }

    public boolean getIsImmersive() {
        return true;
    }

    public String getPageTag() {
        Bundle arguments = getArguments();
        String tag = arguments == null ? null : arguments.getString("pageTag");
        return tag != null ? tag : getClass().getSimpleName();
    }

    /** True once a host (activity) is attached; android.app.Fragment needs one in some callbacks. */
    private boolean isHosted() {
        return getActivity() != null;
    }
}
