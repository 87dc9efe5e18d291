/*
 * Provides the base for list presenters. It holds the shared items list and the lock that guards
 * it; subclasses assign the list and override the loading and action hooks, which do nothing here.
 * The accessors synchronize on the lock and treat an unassigned list as empty.
 */
package group4;

import android.content.Intent;

import com.selmero.reader.group.ui.SegmentSwitch;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;

import java.util.List;

public class ListPresenter<D, F extends BaseFragment<?>> extends FragmentPresenter<F> {

    /**
     * A zero-length array serves only as a monitor. It is public so that subclasses and their
     * callbacks lock on the same object.
     */
    public final Object[] lock = new Object[0];
    /**
     * Stays null until a subclass assigns it.
     */
    public List<D> items;

    public ListPresenter(F view) {
        super(view);
    }

    public void onItemAction(int clickAction, int position) {

    }

    public void onRefresh() {

    }

    public boolean isAutoLoad() {
        return false;
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    public boolean isListEmpty() {
        synchronized (lock) {
            // An items list that was never assigned counts as empty, as in getItemCount.
            return this.items == null || this.items.isEmpty();
        }
    }

    public int getItemCount() {
        synchronized (lock) {
            return this.items == null ? 0 : this.items.size();
        }
    }

    public void loadPage(int page) {

    }

    public void loadNextPage() {

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void setNeedReload(boolean needReload) {
    }

    public void clearItems() {
        synchronized (lock) {
            // Needs items to be assigned; a null list throws here.
            this.items.clear();
        }
    }

    public D getItem(int position) {
        synchronized (lock) {
            // Position -1 or any index past the end returns null; another negative index, such as
            // -2, still throws.
            if (items == null || position == -1 || position >= items.size()) {
                return null;
            }
            return this.items.get(position);
        }
    }

    public int getLastIndex() {
        synchronized (lock) {
            // Gives -1 for an empty list and throws for a null one.
            return items.size() - 1;
        }
    }

    public SegmentSwitch.OnSwitchListener getDivider() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
