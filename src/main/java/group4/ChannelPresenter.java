/*
 * Builds a two-tab pager of reading-club lists and forwards activity results to the tab being
 * shown. The constructor fixes the tab list, and getChannelPage returns that same list.
 * initFragment makes one CommonListFragment per tab, each driven by a ReadingClubPresenter built
 * from the tab's numeric channel id. After the view exists, the root view gets the app theme
 * colour as its background.
 */
package group4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.presenter.ReadingClubPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonVpPresenter;

import java.util.ArrayList;
import java.util.List;

public class ChannelPresenter extends CommonVpPresenter {
    /**
     * Filled once in the constructor with ids "0" and "1". Both initFragment and result index this
     * list by pager position, so only positions 0 and 1 are valid.
     */
    private final List<ChannelPage> channelPages = new ArrayList<>();

    public ChannelPresenter(CommonVpFragment view) {
        super(view);
        channelPages.add(new ChannelPage("全部", "0"));
        channelPages.add(new ChannelPage("我管理的", "1"));
    }

    @Override
    public List<ChannelPage> getChannelPage() {
        return channelPages;
    }

    @Override
    public BaseFragment<?> initFragment(int position, Bundle args) {
        CommonListFragment listFragment = new CommonListFragment();
        // The channel id string is parsed as an int, so "0" or "1" becomes the presenter's
        // channel. A non-numeric id would throw NumberFormatException.
        ReadingClubPresenter presenter = new ReadingClubPresenter(listFragment, Integer.parseInt(getChannelPage().get(position).getChannelId()));
        listFragment.setPresenter(presenter);
        // A new Bundle is built here; the args parameter is not copied into it.
        Bundle args1 = new Bundle();
        args1.putBoolean("isShowTitle", false);
        listFragment.setArguments(args1);
        return listFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so the view already exists when its root view and
        // context are used.
        getView().getRootView().setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.app_theme_color));
    }


    public void result(int requestCode, int resultCode, Intent data) {
        // The pager's current item picks the tab whose fragment receives the result.
        int pos = getView().getTbViewPager().getViewPager().getCurrentItem();
        // If no fragment client or fragment exists yet, the result is dropped without any error.
        if (channelPages.get(pos).mFragmentClient == null) {
            return;
        }
        if (channelPages.get(pos).mFragmentClient.getFragment() == null) {
            return;
        }
        channelPages.get(pos).mFragmentClient.getFragment().onActivityResult(requestCode, resultCode, data);

    }


}
