/*
 * Inflates the topic classification layout, finds two lists and their empty views, and puts the
 * first empty view into its loading state. The constructor attaches a TopicClassifyPresenter.
 */
package com.selmero.reader.group.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.SuperRecycleView;

public class TopicClassifyFragment extends BaseFragment<TopicClassifyPresenter>{
    private RecyclerView mRecyclerViewOne;
    private SuperRecycleView mRecyclerViewTwo;
    private EmptyViewGroup mEmptyViewOne;
    private EmptyViewGroup mEmptyViewTwo;
    public TopicClassifyFragment() {
        setPresenter(new TopicClassifyPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_classify_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Finds the views before the base class's onViewCreated runs, so they already exist when
        // it does.
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        mRecyclerViewOne = view.findViewById(R.id.recyclerViewOne);
        mRecyclerViewTwo = view.findViewById(R.id.recyclerViewTwo);
        mEmptyViewTwo = view.findViewById(R.id.emptyViewTwo);
        mEmptyViewOne = view.findViewById(R.id.emptyViewOne);

        // Puts the first empty view into the state for code -3, with its loading text.
        mEmptyViewOne.handleEmptyView(-3,"加载中...");
    }
}
