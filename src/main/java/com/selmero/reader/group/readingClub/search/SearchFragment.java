/*
 * Drives a reading-club search screen with a text field, a clear button and a paged result list.
 * SearchPresenter holds the data. An empty field asks it for history, and the keyboard search
 * action or a tapped history keyword sends the trimmed keyword through search(). The presenter
 * reports back through showFirstResult, showResult, showNetworkError, showEmptyData, refreshItem
 * and setNoMoreData. List rows route clicks into onClick, which tells them apart by view tags.
 * Activity and fragment results both go to the presenter.
 */
package com.selmero.reader.group.readingClub.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.ui.widget.SwipeRefreshLayout;
import com.selmero.reader.util.Util;

import group1.Dimens;
import group1.Ids;
import group1.Layouts;

import java.util.List;

public class SearchFragment extends BaseFragment<SearchPresenter> implements View.OnClickListener {

    private TextView backButton;
    private EditText searchInput;
    private RelativeLayout clearButton;
    private EmptyViewGroup emptyView;
    private SwipeRefreshLayout refreshLayout;
    private SuperRecycleView recyclerView;
    private SearchAdapter adapter;

    public SearchFragment() {
        // Installed in the constructor so mPresenter is ready before any view callback uses it.
        setPresenter(new SearchPresenter(this));
    }

    @SuppressLint("MissingInflatedId")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.readingClubSearch, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        initViews(rootView);
        super.onViewCreated(rootView, savedInstanceState);
    }

    private void hideKeyboard() {
        // getContext() is dereferenced directly, so this may only run while the fragment is
        // attached.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // The cursor stays hidden until the next touch, when onSearchTouch shows it again.
        searchInput.setCursorVisible(false);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.setOnTouchListener(this::onSearchTouch);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the untrimmed field text, so "  " shows the clear button and does not
                // reload history, while search() would reject it.
                String input = searchInput.getText().toString();
                clearButton.setVisibility(TextUtils.isEmpty(input) ? View.GONE : View.VISIBLE);
                // Emptying the field, by deleting text or through the clear button's setText(""),
                // switches the list back to history.
                if (input.length() == 0) {
                    mPresenter.loadHistory();
                }
            }
        });

        searchInput.setOnEditorActionListener(this::onSearchEditorAction);
    }

    private void initViews(View rootView) {
        // Top padding equals the status bar height only when immersive, keeping content below it.
        rootView.setPadding(0, getIsImmersive() ? Util.getStatusBarHeight() : 0, 0, 0);
        searchInput = rootView.findViewById(Ids.searchInput);
        clearButton = rootView.findViewById(Ids.searchClear);
        backButton = rootView.findViewById(Ids.searchCancel);
        refreshLayout = rootView.findViewById(Ids.swipeRefreshLayout);
        recyclerView = rootView.findViewById(Ids.recyclerView);
        emptyView = rootView.findViewById(Ids.emptyView);
        bindListeners();
        // Pull-to-refresh is off; further pages come only from the load-more listener.
        refreshLayout.setEnabled(false);
        adapter = new SearchAdapter();
        // Row clicks come back to onClick, which reads the tags the adapter set on the clicked
        // view.
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        emptyView.setOnReloadListener(this::onReload);
        recyclerView.setLoadMoreListener(this::onLoadMore);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Can be RecyclerView.NO_POSITION (-1) for a view not bound to the adapter; that
                // value is passed on unchanged.
                int pos = parent.getChildAdapterPosition(view);
                // On the hot tab, rows the presenter marks as nested lists get no bottom gap.
                // Every other row, on any tab, gets itemSpacing.
                if (mPresenter.isHotTab()) {
                    if (mPresenter.isNestedList(pos)) {
                        outRect.bottom = 0;
                    } else {
                        outRect.bottom = getResources().getDimensionPixelOffset(Dimens.itemSpacing);
                    }
                } else {
                    outRect.bottom = getResources().getDimensionPixelOffset(Dimens.itemSpacing);
                }
            }
        });


    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            searchInput.setCursorVisible(true);
            // Puts the caret at the end of the text, e.g. after the 5th character for "hello".
            searchInput.setSelection(searchInput.getText().toString().length());
        }
        // Returning false lets the EditText handle the touch as usual (focus, keyboard).
        return false;
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Returning false lets the default editor-action handling continue after the search
            // starts.
            search(1);
        }
        return false;
    }

    private void onReload() {
        mPresenter.reload();
    }

    private void onLoadMore() {
        mPresenter.loadNextPage();
    }

    /**
     * Returns true when the view was one of the two buttons, so onClick stops there.
     */
    private boolean handleBackOrClear(View target) {
        if (target == backButton) {
            finish();
            return true;
        }
        if (target == clearButton) {
            // This fires the TextWatcher, which hides the clear button and loads history.
            searchInput.setText("");
            return true;
        }
        return false;
    }

    private void search(int type) {
        String keyword = searchInput.getText().toString().trim();
        // Whitespace-only input trims to empty and only shows a toast; no request is sent.
        if (TextUtils.isEmpty(keyword)) {
            PluginRely.showToast("请输入内容");
            return;
        }
        emptyView.handleEmptyView(-3, null);
        // The trimmed keyword is sent, not the raw field text.
        mPresenter.searchKeyword(keyword, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (handleBackOrClear(v)) {
            return;
        }
        // Click-type tag 1 deletes history; 2 is a history keyword that fills the field and
        // searches at once.
        Object clickTypeTag = v.getTag(Ids.tagClickType);
        if (clickTypeTag instanceof Integer) {
            int action = (int) clickTypeTag;
            if (action == 1) {
                mPresenter.deleteHistory();
                return;
            }
            if (action == 2) {
                // The non-empty text keeps the TextWatcher from reloading history before the
                // search.
                searchInput.setText((String) v.getTag(Ids.tagKeyword));
                searchInput.setSelection(searchInput.getText().toString().length());
                search(2);
                return;
            }
        }
        // Club rows carry a view-type tag and a position tag. Both checks run independently, and
        // each only records the position in the presenter.
        Object viewTypeTag = v.getTag(Ids.tagViewType);
        if (viewTypeTag instanceof Integer) {
            int type = (int) viewTypeTag;
            if (type == DynamicFragment.clickType_other_club_in) {
                int pos = (int) v.getTag(Ids.tagPosition);
                mPresenter.setPendingItemIndex(pos);
            }
            if (type == DynamicFragment.clickType_other_club_add) {
                int pos = (int) v.getTag(Ids.tagPosition);
                mPresenter.setPendingJoinPos(pos);
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Handled exactly like onActivityResult; both paths end in the presenter's
        // handleActivityResult.
        mPresenter.handleActivityResult(requestCode, resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);
    }

    public void refreshItem(int index) {
        // Redraws one row after the presenter changes that item in place.
        recyclerView.notifyItemChanged(index);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void setNoMoreData(boolean noMoreData) {
        recyclerView.setIsNoMoreData(noMoreData);
    }

    /**
     * Replaces the whole adapter data set, resets the empty view with state 0 and returns to the
     * top. Used for the first page of results.
     */
    public void showFirstResult(List items, boolean hideKeyboard) {
        hideProgressDialog();
        if (hideKeyboard) {
            hideKeyboard();
        }
        emptyView.handleEmptyView(0, null);
        Util.showViews(refreshLayout);
        adapter.setData(items);
        recyclerView.notifyDataSetChanged();
        scrollToTop();
    }

    /**
     * Like showFirstResult, but hides the empty view instead of passing it a state.
     */
    public void showResult(List items, boolean hideKeyboard) {
        hideProgressDialog();
        if (hideKeyboard) {
            hideKeyboard();
        }
        Util.hideViews(emptyView);
        Util.showViews(refreshLayout);
        adapter.setData(items);
        recyclerView.notifyDataSetChanged();
        scrollToTop();
    }

    /**
     * Hides the list and keyboard, leaving only the empty view, whose reload listener calls the
     * presenter's reload.
     */
    public void showNetworkError() {
        hideProgressDialog();
        hideKeyboard();
        Util.hideViews(refreshLayout);
        emptyView.handleEmptyView(-1, "网络错误");
    }

    /**
     * Same layout as the network error, with the no-data message and state -2.
     */
    public void showEmptyData() {
        hideProgressDialog();
        hideKeyboard();
        Util.hideViews(refreshLayout);
        emptyView.handleEmptyView(-2, "暂无数据");
    }
}
