package com.branezo.recyclerviewhelper.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter that is also the mutable list of its items.
 */
abstract class MutableListAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>(), MutableList<T>
