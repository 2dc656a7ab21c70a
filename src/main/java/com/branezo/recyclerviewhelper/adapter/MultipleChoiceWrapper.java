/*
 * Records which rows are checked in a SparseBooleanArray keyed by position, without shifting any
 * positions, and rebinds each row whose state changes. Only true entries are stored, so the
 * array's size is the checked count, and its keys, in ascending order, are the checked positions.
 */
package com.branezo.recyclerviewhelper.adapter;

import android.util.SparseBooleanArray;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the checked state of the client's rows by position. Changing a row's state rebinds it.
 */
public class MultipleChoiceWrapper<VH extends RecyclerView.ViewHolder> extends AbsAdapterWrapper<VH> implements LifecycleObserver {

    public static final int CHOICE_MODE_MULTIPLE = 2;

    private final SparseBooleanArray checked = new SparseBooleanArray();

    private int choiceMode = CHOICE_MODE_MULTIPLE;

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setItemChecked(int position, boolean value) {
        // Unchecking deletes the key instead of storing false, which keeps size() equal to the
        // number of checked rows.
        if (value) checked.put(position, true);
        else checked.delete(position);
        notifyItemChanged(position);
    }

    public boolean isItemChecked(int position) {
        return checked.get(position);
    }

    public int getItemCheckedCount() {
        return checked.size();
    }

    /** Ids (from getItemId) of the checked rows, in position order. */
    public long[] getCheckedItemIds() {
        long[] ids = new long[checked.size()];
        // keyAt walks the keys in ascending order: with rows 5 and 2 checked, the result is the id
        // of row 2, then the id of row 5.
        for (int i = 0; i < ids.length; i++) ids[i] = getItemId(checked.keyAt(i));
        return ids;
    }

    public void clearChoices() {
        checked.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getWrappedPosition(int wrapperPosition) {
        return wrapperPosition;
    }

    @Override
    public int getWrapperAdapterPosition(int wrappedPosition) {
        return wrappedPosition;
    }
}
