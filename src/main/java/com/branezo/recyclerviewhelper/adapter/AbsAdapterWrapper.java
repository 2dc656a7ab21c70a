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

    private RecyclerView.Adapter<VH> client;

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
        return client;
    }

    public void setClient(RecyclerView.Adapter<VH> client) {
        if (this.client != null) this.client.unregisterAdapterDataObserver(observer);
        this.client = client;
        if (client != null) client.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter<VH> getWrappedAdapter() {
        return client;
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
        return client == null ? 0 : client.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return client.getItemViewType(getWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return client.getItemId(getWrappedPosition(position));
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return client.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        client.onBindViewHolder(holder, getWrappedPosition(position));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else client.onBindViewHolder(holder, getWrappedPosition(position), payloads);
    }
}
