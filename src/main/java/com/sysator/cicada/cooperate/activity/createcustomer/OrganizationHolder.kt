/*
 * Plain view holder that only keeps the row's item view.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class OrganizationHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
