/*
 * Presenter for TopicDetailsFragment; it only hands the fragment to FragmentPresenter.
 */
package com.selmero.reader.group.topic;

import com.selmero.reader.mvp.FragmentPresenter;

public class TopicDetailsPresenter extends FragmentPresenter<TopicDetailsFragment> {
    public TopicDetailsPresenter(TopicDetailsFragment fragment) {
       super(fragment);
    }
}
