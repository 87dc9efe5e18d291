// Stand-in for the host app's SuperRecycleView (the host app is absent).
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that asks its LoadMoreListener for more rows when scrolled to the end. */
public class SuperRecycleView extends RecyclerView {
    private LoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private boolean noMoreData;

    public interface LoadMoreListener {
        void onLoadMore();

        default void notifyPosition(int position) {
        }

        default void notifyRemove(int position) {
        }
    }

    public SuperRecycleView(Context context) {
        this(context, null);
    }

    public SuperRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) checkLoadMore();
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Ends the running load-more, so the next scroll to the end may ask again. */
    public void notifyMoreFinishAll(boolean finished) {
        loadingMore = false;
    }

    public void setIsNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (noMoreData) loadingMore = false;
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        if (getAdapter() != null) getAdapter().notifyItemChanged(position);
    }

    public void notifyItemChanged(int position, Object payload) {
        if (getAdapter() != null) getAdapter().notifyItemChanged(position, payload);
    }

    public void notifyItemRemoved(int position) {
        if (getAdapter() != null) getAdapter().notifyItemRemoved(position);
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || loadingMore || noMoreData) return;
        Adapter<?> adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        if (!(getLayoutManager() instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= adapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}
