/*
 * Wraps an adapter in the generic multiple-choice wrapper and reports its count of checked rows
 * through MultipleChoiceInterface.
 */
package com.branezo.media_store_helper.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.branezo.media_store_helper.content.MultipleChoiceInterface;

/**
 * Keeps the checked state of the rows of the given adapter.
 */
public class MultipleChoiceWrapper<VH extends RecyclerView.ViewHolder>
        extends com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper<VH> implements MultipleChoiceInterface {

    public MultipleChoiceWrapper(RecyclerView.Adapter<VH> adapter) {
        // setClient registers the wrapper as an observer of the adapter, so the adapter's own
        // change notices reach the RecyclerView through the wrapper.
        setClient(adapter);
    }

    @Override
    public int getCheckedItemCount() {
        return getItemCheckedCount();
    }
}
