/*
 * Presenter bound to a TopicClassifyFragment, adding nothing beyond the FragmentPresenter base
 * constructor.
 */
package group14;

import com.selmero.reader.group.topic.TopicClassifyFragment;
import com.selmero.reader.mvp.FragmentPresenter;

public class TopicClassifyPresenter extends FragmentPresenter<TopicClassifyFragment>{
    public TopicClassifyPresenter(TopicClassifyFragment activity) {
        super(activity);
    }
}
