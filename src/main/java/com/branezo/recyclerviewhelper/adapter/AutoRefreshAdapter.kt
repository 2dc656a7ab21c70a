package com.branezo.recyclerviewhelper.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that notifies itself on every change of its items.
 */
abstract class AutoRefreshAdapter<VH : RecyclerView.ViewHolder, T> private constructor(private val items: NotifyingList<T>) :
    MutableListAdapter<VH, T>(), MutableList<T> by items {

    constructor() : this(NotifyingList())

    init {
        items.adapter = this
    }

    override fun getItemCount() = items.size

    @JvmName("sizeOf")
    fun size() = items.size

    val isEmpty: Boolean
        @JvmName("isEmptyValue") get() = items.isEmpty()

    /**
     * Replaces all items with [newList] (null clears) and redraws the list.
     */
    fun refresh(newList: Collection<T>?, identityCheck: ((T, T) -> Boolean)?) {
        items.data.clear()
        newList?.let { items.data.addAll(it) }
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

        override fun removeAt(index: Int): T = data.removeAt(index).also { adapter.notifyItemRemoved(index) }
        override fun set(index: Int, element: T): T = data.set(index, element).also { adapter.notifyItemChanged(index) }
    }
}
