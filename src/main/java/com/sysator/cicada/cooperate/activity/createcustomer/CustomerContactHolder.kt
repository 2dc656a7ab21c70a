/*
 * Plain holder for one contact row; the adapter looks up the row's views on every bind.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CustomerContactHolder(itemView:View) :RecyclerView.ViewHolder(itemView){
}
