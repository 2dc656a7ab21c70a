/*
 * Position-based checked-state operations a list adapter exposes for multiple selection.
 */
package com.branezo.media_store_helper.content;

public interface MultipleChoiceInterface {

    void setItemChecked(int position, boolean value);

    boolean isItemChecked(int position);

    int getCheckedItemCount();

    long[] getCheckedItemIds();

    void clearChoices();
}
