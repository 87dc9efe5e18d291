/*
 * Presenter bound to a TopicDetailsFragment, adding nothing beyond the FragmentPresenter base
 * constructor.
 */
package group14;

import com.selmero.reader.group.topic.TopicDetailsFragment;
import com.selmero.reader.mvp.FragmentPresenter;

public class TopicDetailsPresenter extends FragmentPresenter<TopicDetailsFragment>{
    public TopicDetailsPresenter(TopicDetailsFragment activity) {
        super(activity);
    }
}
