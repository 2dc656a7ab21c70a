package com.branezo.recyclerviewhelper.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * A view holder whose [containerView] serves the synthetic view lookups (`holder.txtName`).
 */
open class CacheViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
