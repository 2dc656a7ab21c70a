/*
 * Picks a delegate for each row by asking the added delegates in order, and uses that delegate's
 * index as the RecyclerView view type. Creating and binding then look the delegate up again by
 * that index. Delegates therefore have to be added before the adapter is used and must not be
 * reordered.
 */
package com.sysator.cicada.zhy_base_adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sysator.cicada.zhy_base_adapter.base.ItemViewDelegate;
import com.sysator.cicada.zhy_base_adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over mDatas whose rows are drawn by the first added {@link ItemViewDelegate} that
 * accepts the item; the view type is that delegate's index.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with delegates [A, B], an item that A rejects and B accepts gets type 1. When
        // both accept, the earlier A wins.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(mDatas.get(position), position)) return i;
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches the item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, delegates.get(viewType).getItemViewLayoutId());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows. The list is held by reference, not copied.
        return mDatas == null ? 0 : mDatas.size();
    }
}
