package com.branezo.recyclerviewhelper.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter that shows the rows of another adapter, its client, and may add rows of its own.
 * Changes of the client are passed on with positions mapped by {@link #getWrapperAdapterPosition}.
 */
public abstract class AbsAdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Payload of a change that leaves the content of the rows as it is.
     */
    public static final Object CHANGE_NONE_CONTENT = new Object();

    private RecyclerView.Adapter<VH> mClient;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (passChanges()) notifyItemRangeChanged(getWrapperAdapterPosition(positionStart), itemCount, payload);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onItemRangeChanged(positionStart, itemCount, null);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (passChanges()) notifyItemRangeInserted(getWrapperAdapterPosition(positionStart), itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (passChanges()) notifyItemRangeRemoved(getWrapperAdapterPosition(positionStart), itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (passChanges() && itemCount == 1)
                notifyItemMoved(getWrapperAdapterPosition(fromPosition), getWrapperAdapterPosition(toPosition));
            else notifyDataSetChanged();
        }
    };

    public RecyclerView.Adapter<VH> getClient() {
        return mClient;
    }

    public void setClient(RecyclerView.Adapter<VH> client) {
        if (this.mClient != null) this.mClient.unregisterAdapterDataObserver(observer);
        this.mClient = client;
        if (client != null) client.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter<VH> getWrappedAdapter() {
        return mClient;
    }

    /**
     * Position in the client of the row at this wrapper's position, or {@link RecyclerView#NO_POSITION}.
     */
    public abstract int getWrappedPosition(int wrapperPosition);

    /**
     * Position in this wrapper of the client's row at this position.
     */
    public abstract int getWrapperAdapterPosition(int wrappedPosition);

    /**
     * Whether client changes can be passed on row by row; otherwise the whole list is redrawn.
     */
    boolean passChanges() {
        return true;
    }

    @Override
    public int getItemCount() {
        return mClient == null ? 0 : mClient.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mClient.getItemViewType(getWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return mClient.getItemId(getWrappedPosition(position));
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mClient.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        mClient.onBindViewHolder(holder, getWrappedPosition(position));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else mClient.onBindViewHolder(holder, getWrappedPosition(position), payloads);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        mClient.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        mClient.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        mClient.onViewRecycled(holder);
    }
}
