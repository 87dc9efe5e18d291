// Stand-in for the host app's FragmentWrapper (the host app is absent).
package com.selmero.reader.mvp;

public class FragmentWrapper {
    private final BaseFragment fragment;

    public FragmentWrapper(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }
}
