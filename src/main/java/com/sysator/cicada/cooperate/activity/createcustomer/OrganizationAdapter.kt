/*
 * Lists organization search results and highlights the search key inside each name.
 * updateKeyAndData replaces the key and the whole result list together and then redraws every row.
 * getSpan colours only the first match of the key in blue. Tapping a row hands its Data item to
 * the listener registered through setOnItemClickListener, or does nothing if none is set.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.search_organization_info.Data

class OrganizationAdapter: RecyclerView.Adapter<OrganizationHolder>(){
    private var data:ArrayList<Data> = arrayListOf()

    /**
     * Stays null until the first updateKeyAndData call, so names bound before then are shown
     * without highlighting.
     */
    private var key:String? = null

    private var block:( (Data) -> Unit)? = null
    override fun onBindViewHolder(holder: OrganizationHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvOrganizationName).text = getSpan(holder.itemView.context,data[position].name)
        holder.itemView.singleClick {
            block?.invoke(data[position])
        }
    }

    /**
     * 将名称中第一次出现的关键字标为蓝色
     */
    private fun getSpan(
        context: Context,
        originalStr: String
    ): SpannableString {
        val spannableString = SpannableString(originalStr)
        if(key != null){
            // The match is case-sensitive and only the first occurrence is coloured. For example,
            // key "ab" in "xabab" gives startIndex 1 and colours indices 1 to 2, with the span
            // ending at 3.
            val startIndex = originalStr.indexOf(key!!)
            if(startIndex != -1){
                val blue = ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue)
                spannableString.setSpan(
                    ForegroundColorSpan(blue),
                    startIndex,
                    startIndex + key!!.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }

        }
        return spannableString
    }

    fun updateKeyAndData(keyInput:String, organizationSearchList: List<Data>){
        key = keyInput
        // Elements are copied into the adapter's own list, so the caller's list object is not kept
        // and later changes to it do not show up here.
        data.clear()
        data.addAll(organizationSearchList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationHolder {
        return OrganizationHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cooperate_add_customer_organization,parent,false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(block:(Data) -> Unit){
        this.block = block
    }

}
