package com.branezo.recyclerviewhelper.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Maps a position of this adapter (the outer end of a wrapper chain) to the position of the same
 * row in [wrapperAdapter], a client somewhere down the chain; NO_POSITION when the row is not one
 * of its rows or the chain does not hold it.
 */
@JvmName("getWrappedPositionIn")
fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<*>.getWrappedPosition(wrapperAdapter: RecyclerView.Adapter<VH>, adapterPosition: Int): Int =
    getWrappedPosition(this, wrapperAdapter, adapterPosition)

fun getWrappedPosition(outer: RecyclerView.Adapter<*>, wrapperAdapter: RecyclerView.Adapter<*>, adapterPosition: Int): Int {
    var adapter: RecyclerView.Adapter<*>? = outer
    var position = adapterPosition
    while (adapter !== wrapperAdapter) {
        if (adapter !is AbsAdapterWrapper<*> || position == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION
        position = adapter.getWrappedPosition(position)
        adapter = adapter.wrappedAdapter
    }
    return position
}

/**
 * The first adapter of type [T] down the wrapper chain starting at this adapter.
 */
inline fun <reified T> RecyclerView.Adapter<*>.getWrappedAdapter(): T {
    var adapter: RecyclerView.Adapter<*>? = this
    while (adapter is AbsAdapterWrapper<*> && adapter !is T) adapter = adapter.wrappedAdapter
    return adapter as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
}

inline fun <reified T> RecyclerView.getWrappedAdapter(): T? = adapter?.getWrappedAdapter<T>()
