// Stand-in for the host app's FragmentPresenter (the host app is absent).
package com.selmero.reader.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selmero.reader.router.Router;

public class FragmentPresenter<V extends BaseFragment> {
    private final V view;

    public FragmentPresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startUrl(String url, Bundle bundle) {
        startUrl(url, bundle, -1);
    }

    public void startUrl(String url, Bundle bundle, int requestCode) {
        Router.startUrl(view, url, bundle, requestCode);
    }

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, -1);
    }

    public void startFragment(BaseFragment fragment, int requestCode) {
        Router.startFragment(view, null, fragment, requestCode);
    }

    public void startFragment(String url, BaseFragment fragment) {
        Router.startFragment(view, url, fragment, -1);
    }
}
