/*
 * Places header holders before the client's rows and footer holders after them, and maps positions
 * past the headers onto the client. Headers and footers are ready-made holders. Each gets its own
 * view type on first layout, and onCreateViewHolder hands that same holder back instead of
 * inflating a new one. Binding skips them, and any add or clear redraws the whole list.
 */
package com.branezo.recyclerviewhelper.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds header rows before and footer rows after the client's rows. Each header or footer is
 * registered under a key; adding under a key already used replaces that row.
 */
public class HeaderAndFooterWrapper<VH extends RecyclerView.ViewHolder> extends AbsAdapterWrapper<VH> {

    /**
     * Header and footer view types count up from here (-536870912). Client view types must stay
     * out of this range, or onCreateViewHolder would return a header holder for them.
     */
    private static final int VIEW_TYPE_BASE = Integer.MIN_VALUE / 4;

    private final Map<Integer, VH> headers = new LinkedHashMap<>();
    private final Map<Integer, VH> footers = new LinkedHashMap<>();
    /** Holders by view type; a holder keeps its type once given. */
    private final List<VH> typed = new ArrayList<>();

    public void addHeader(int key, VH holder) {
        // Putting under an existing key replaces the holder but keeps the key's place in the
        // order.
        headers.put(key, holder);
        notifyDataSetChanged();
    }

    public void addFooter(int key, VH holder) {
        footers.put(key, holder);
        notifyDataSetChanged();
    }

    public void removeFooter(int key) {
        if (footers.remove(key) != null) notifyDataSetChanged();
    }

    public void clearHeaders() {
        headers.clear();
        notifyDataSetChanged();
    }

    public boolean isHeader(int key) {
        return headers.containsKey(key);
    }

    public boolean isHeader(RecyclerView.ViewHolder holder) {
        return headers.containsValue(holder);
    }

    private int clientCount() {
        return super.getItemCount();
    }

    /** The header or footer at this position, or null for a client row. */
    private VH extraAt(int position) {
        // Positions run headers, then client rows, then footers. With 2 headers, 5 client rows and
        // 1 footer, position 1 is the second header, position 4 is client row 2, and position 7
        // gives footer index 7 - 2 - 5 = 0.
        if (position < headers.size()) return new ArrayList<>(headers.values()).get(position);
        int footer = position - headers.size() - clientCount();
        return footer >= 0 ? new ArrayList<>(footers.values()).get(footer) : null;
    }

    @Override
    public int getWrappedPosition(int wrapperPosition) {
        int position = wrapperPosition - headers.size();
        // With the same example, positions 0 and 1 give -2 and -1, and position 7 gives 5; all
        // three return NO_POSITION.
        return position >= 0 && position < clientCount() ? position : RecyclerView.NO_POSITION;
    }

    @Override
    public int getWrapperAdapterPosition(int wrappedPosition) {
        return wrappedPosition + headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + clientCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        VH extra = extraAt(position);
        if (extra == null) return super.getItemViewType(position);
        // Nothing is ever removed from typed, so a holder's index, and with it its view type,
        // stays fixed even after its header is removed.
        if (!typed.contains(extra)) typed.add(extra);
        return VIEW_TYPE_BASE + typed.indexOf(extra);
    }

    @Override
    public long getItemId(int position) {
        return extraAt(position) == null ? super.getItemId(position) : RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int index = viewType - VIEW_TYPE_BASE;
        return index >= 0 && index < typed.size() ? typed.get(index) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Header and footer holders are shown as given; only client rows are bound.
        if (extraAt(position) == null) super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (extraAt(position) == null) super.onBindViewHolder(holder, position, payloads);
    }
}
