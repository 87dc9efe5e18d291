/*
 * Feeds a RecyclerView from a BaseDynamicPresenter and keeps no list of its own. The page type
 * fixed at construction, plus the class of each item on the reader-club page, chooses a view type.
 * That view type chooses one of six holder classes. Binding fetches the item again by position and
 * hands it to the holder, and every holder shares one click listener. The presenter's data must be
 * updated before notifyDataChanged is called, because counts and items are always read back from
 * it.
 */
package com.selmero.reader.group.dynamic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.dynamic.hodler.ViewHolder1;
import com.selmero.reader.group.dynamic.hodler.ViewHolder2;
import com.selmero.reader.group.dynamic.hodler.ViewHolder3;
import com.selmero.reader.group.dynamic.hodler.ViewHolder4;
import com.selmero.reader.group.dynamic.hodler.ViewHolder5;
import com.selmero.reader.group.dynamic.hodler.ViewHolder6;
import com.selmero.reader.group.dynamic.presenter.BaseDynamicPresenter;
import com.selmero.reader.group.model.ActivityInfo;
import com.selmero.reader.group.model.ReaderClubItemBean;
import com.selmero.reader.group.model.UserReaderClubModelInfo;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsPresenter;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.BookListInfo;

public class DynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseDynamicPresenter<?,?> mPresenter;
    private final LayoutInflater inflater;
    /**
     * Shared by every holder that receives it, so all row clicks end in the same listener.
     */
    private final View.OnClickListener onItemClickListener;
    /**
     * Page type given by the fragment, fixed for the adapter's life, so every row of a page other
     * than the reader-club page gets the same view type.
     */
    private final int type;

    public DynamicAdapter(BaseDynamicPresenter<?,?> presenter, int type, View.OnClickListener onItemClickListener){
        mPresenter = presenter;
        // The inflater takes its context from the presenter's view, a BaseFragment.
        inflater = LayoutInflater.from(mPresenter.getView().getContext());
        this.onItemClickListener = onItemClickListener;
        this.type = type;
    }

    /**
     * Rebinds every row, re-reading count and items from the presenter.
     */
    public void notifyDataChanged(){
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // On the reader-club page the view type follows the item class: a UserReaderClubModelInfo
        // row gives 1 and a ReaderClubItemBean row gives 2. Any other item falls through to the
        // tab comparisons below.
        if(type == DynamicFragment.Page_readerClub){
            Object data = mPresenter.getDataFromIndex(position);
            if(data instanceof UserReaderClubModelInfo){
                return 1;
            }
            if(data instanceof ReaderClubItemBean){
                return 2;
            }
        }
        // The page type is compared with the parsed ReadingClubDetailsPresenter tab values, not with
        // the DynamicFragment page constants. dynamic gives view type 0, rendered by the default
        // ViewHolder1.
        if(type == Integer.parseInt(ReadingClubDetailsPresenter.dynamic)){
            return 0;
        }
        if(type == Integer.parseInt(ReadingClubDetailsPresenter.book_list)){ // 书单
            return 3;
        }
        if(type == Integer.parseInt(ReadingClubDetailsPresenter.activity)){ // 活动
            return 4;
        }
        if(type == Integer.parseInt(ReadingClubDetailsPresenter.member)){ // 作者
            return 5;
        }
        // With no match, RecyclerView's default of 0 is returned, which also ends in ViewHolder1.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types map to holders off by one: 5 to ViewHolder5 (built from the dynamic_holder6
        // layout), 4 to ViewHolder6, 3 to ViewHolder4, 2 to ViewHolder3 and 1 to ViewHolder2. Type
        // 0 and any other value reach ViewHolder1 at the end.
        if(viewType == 5){
            return new ViewHolder5(inflater.inflate(R.layout.dynamic_holder6_layout, null, false), onItemClickListener);
        }
        if(viewType == 4){
            return new ViewHolder6(inflater.getContext(), onItemClickListener);
        }
        if(viewType == 3){
            return ViewHolder4.getHolder(inflater.getContext(), onItemClickListener);
        }
        if(viewType == 2){
            return new ViewHolder3(inflater.getContext(), onItemClickListener);
        }
        if(viewType == 1){
            return new ViewHolder2(inflater.inflate(R.layout.dynamic_holder2_layout, null, false), onItemClickListener);
        }
        return new ViewHolder1(inflater.inflate(R.layout.dynamic_holder1_layout, null, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each cast below assumes the item has the class whose view type chose the holder. A
        // presenter item of another class at this position throws ClassCastException.
        Object data = mPresenter.getDataFromIndex(position);
        // ViewHolder1 gets the untyped item together with the presenter's owner, comment and like
        // flags, which are re-read on every bind.
        if(holder instanceof ViewHolder1){
            ((ViewHolder1)holder).bindView(data, position, mPresenter.isMaster(), mPresenter.isAllowComments(), mPresenter.isAllowLike());
        }
        if(holder instanceof ViewHolder2){
            ((ViewHolder2)holder).bindView((UserReaderClubModelInfo) data, position);
        }
        if(holder instanceof ViewHolder3){
            ((ViewHolder3)holder).bindView((ReaderClubItemBean) data, position, false);
        }
        if(holder instanceof ViewHolder4){ // 书单
            ((ViewHolder4)holder).bindView((BookListInfo) data, position, false);
        }
        // The author and activity holders also receive the presenter's last index alongside the
        // position.
        if(holder instanceof ViewHolder5){ // 作者
            ((ViewHolder5)holder).bindView((AuthorUser) data, mPresenter.dataLastIndex(), position, false);
        }
        if(holder instanceof ViewHolder6){ // 活动
            ((ViewHolder6)holder).bindView((ActivityInfo) data, mPresenter.dataLastIndex(), position, false);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the presenter's getDataCount(), so the number of rows
        // follows that value rather than any list held here.
        return mPresenter.getDataCount();
    }
}
