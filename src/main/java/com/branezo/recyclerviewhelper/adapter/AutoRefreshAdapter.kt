/*
 * An adapter that is itself the list of its items. List calls are delegated to a private
 * NotifyingList, whose add, removeAt and set change the backing ArrayList and then send the
 * matching row notice to this adapter. refresh and the data list bypass that path, for a bulk
 * replacement followed by one full redraw.
 */
package com.branezo.recyclerviewhelper.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that notifies itself on every change of its items.
 */
abstract class AutoRefreshAdapter<VH : RecyclerView.ViewHolder, T> private constructor(private val notifyingList: NotifyingList<T>) :
    MutableListAdapter<VH, T>(), MutableList<T> by notifyingList {

    constructor() : this(NotifyingList())

    init {
        // Wires the list to this adapter before any item call; the lateinit field would throw if
        // it were read first.
        notifyingList.adapter = this
    }

    override fun getItemCount() = notifyingList.size

    /** The items themselves; changes made through it are not notified. */
    val data: MutableList<T>
        /**
         * JvmName keeps this getter apart from the getData() function, which would otherwise have
         * the same JVM signature.
         */
        @JvmName("dataList") get() = notifyingList.data

    fun getData(): MutableList<T> = notifyingList.data

    @JvmName("sizeOf")
    fun size() = notifyingList.size

    val isEmpty: Boolean
        @JvmName("isEmptyValue") get() = notifyingList.isEmpty()

    /**
     * Replaces all items with [newList] (null clears) and redraws the list.
     */
    fun refresh(newList: Collection<T>?, identityCheck: ((T, T) -> Boolean)?) {
        notifyingList.data.clear()
        // Writes go straight to the backing list, so no per-row notices are sent; the single
        // notifyDataSetChanged below covers them all.
        newList?.let { notifyingList.data.addAll(it) }
        notifyDataSetChanged()
    }

    fun refresh(newData: Collection<T>?) = refresh(newData, null)

    private class NotifyingList<T> : AbstractMutableList<T>() {
        val data = ArrayList<T>()
        lateinit var adapter: RecyclerView.Adapter<*>

        override val size get() = data.size
        override fun get(index: Int) = data[index]
        override fun add(index: Int, element: T) {
            data.add(index, element)
            adapter.notifyItemInserted(index)
        }

        // The list changes before the notice, so the RecyclerView already sees the new size when
        // it reacts.
        override fun removeAt(index: Int): T = data.removeAt(index).also { adapter.notifyItemRemoved(index) }
        override fun set(index: Int, element: T): T = data.set(index, element).also { adapter.notifyItemChanged(index) }
    }
}
