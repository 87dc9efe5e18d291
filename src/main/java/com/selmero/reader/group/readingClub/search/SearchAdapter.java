/*
 * Shows a mixed search list in which any entry that is itself a List is drawn as the
 * search-history row and every other entry is drawn as a reading club row. setData stores the list
 * reference as given, and the caller refreshes the view. The click listener set here goes to the
 * history holder and also runs before a club row opens or joins its club, so the caller can record
 * which row was used.
 */
package com.selmero.reader.group.readingClub.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.dynamic.hodler.ViewHolder3;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.ui.ItemReadingClubView;
import com.selmero.reader.model.bean.HistoryInfo;

import group3.HistoryViewHolder;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds history lists and ReaderClubItemBean objects side by side, so the element type stays a
     * wildcard.
     */
    private List<?> items;
    private View.OnClickListener clickListener;

    public void setData(List<?> items) {
        this.items = items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn before setData is called.
        return items == null ? 0 : items.size();
    }

    // View type 1 is the search history row, held as a list item
    @Override
    public int getItemViewType(int position) {
        // Every other entry gets the default type, which onCreateViewHolder turns into a club row.
        return items.get(position) instanceof List ? 1 : super.getItemViewType(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by holder class. The casts rely on getItemViewType having paired each
        // entry with the matching holder.
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            List<HistoryInfo> history = (List<HistoryInfo>) items.get(position);
            historyHolder.bindHistory(history, position);
        }
        if (holder instanceof ViewHolder3) {
            ViewHolder3 clubHolder = (ViewHolder3) holder;
            ReaderClubItemBean club = (ReaderClubItemBean) items.get(position);
            clubHolder.bindView(club, position, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return HistoryViewHolder.create(parent.getContext(), clickListener);
        }
        ViewHolder3 holder = new ViewHolder3(parent.getContext(), null);
        ItemReadingClubView clubView = (ItemReadingClubView) holder.itemView;
        // Request code 555 matches the one SearchPresenter.handleActivityResult handles after a
        // club page returns. The listener records the position first, then the row opens the
        // club or joins it.
        clubView.setRequestCode(555);
        clubView.setOnItemClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            // A click on the row itself opens the club. Any other view the row reports, such as
            // its add control, joins the club instead.
            if (v == clubView) {
                clubView.clickItem();
            } else {
                clubView.clickAdd();
            }
        });
        return holder;
    }
}
