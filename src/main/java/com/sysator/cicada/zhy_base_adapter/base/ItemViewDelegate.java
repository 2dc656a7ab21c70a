/*
 * Supplies a layout, claims matching items, and binds them into a holder.
 */
package com.sysator.cicada.zhy_base_adapter.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
