/*
 * Presenter for TopicClassifyFragment; it only hands the fragment to FragmentPresenter.
 */
package com.selmero.reader.group.topic;

import com.selmero.reader.mvp.FragmentPresenter;

public class TopicClassifyPresenter extends FragmentPresenter<TopicClassifyFragment> {
    public TopicClassifyPresenter(TopicClassifyFragment fragment) {
       super(fragment);
    }
}
