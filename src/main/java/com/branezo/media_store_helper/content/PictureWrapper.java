/*
 * Adds ordered selection to PictureAdapter. It records checked positions in the order they were
 * checked. On each bind it marks the thumbnail and its index label as selected and shows the
 * picture's 1-based place in that order.
 */
package com.branezo.media_store_helper.content;

import androidx.recyclerview.widget.RecyclerView;

import com.branezo.media_store_helper.adapter.MultipleChoiceWrapper;

import java.util.ArrayList;

public class PictureWrapper extends MultipleChoiceWrapper<PictureAdapter.PictureViewHolder> {

    // Checked positions in the order they were selected
    private final ArrayList<Integer> sort;

    PictureWrapper(RecyclerView.Adapter<PictureAdapter.PictureViewHolder> adapter) {
        super(adapter);
        sort = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(PictureAdapter.PictureViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final boolean selected = this.isItemChecked(position);
        holder.imgThumb.setSelected(selected);
        holder.txtIndex.setSelected(selected);
        if (selected) {
            // Example: checking positions 7, 3 and 10 makes sort [7, 3, 10], so position 3 shows
            // 2.
            holder.txtIndex.setText(String.valueOf(this.sort.indexOf(position) + 1));
        } else {
            holder.txtIndex.setText(null);
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        if (value) {
            this.sort.add(position);
        } else {
            final int indexOf = this.sort.indexOf(position);
            this.sort.remove(indexOf);
            // Items after the removed one get a new index number
            for (int i = indexOf, size = this.sort.size(); i < size; ++i) {
                // Example: unchecking 7 from [7, 3, 10] removes index 0 and rebinds positions 3
                // and 10, which are now numbered 1 and 2.
                notifyItemChanged(this.sort.get(i));
            }
        }
        super.setItemChecked(position, value);
    }

    @Override
    public void clearChoices() {
        // sort is emptied before the base class clears its state, so any row bound from then on
        // shows no number.
        this.sort.clear();
        super.clearChoices();
    }

    public ArrayList<Integer> getSort() {
        return sort;
    }
}
