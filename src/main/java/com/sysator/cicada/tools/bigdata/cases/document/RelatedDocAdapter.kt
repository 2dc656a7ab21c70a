/*
 * Displays related documents as cards in a list and opens the tapped entry's content screen. Each
 * holder is set up once when created: its background passes through
 * ShadowDrawableHelper.allRadiusDrawable, a single-click handler is attached and the title paint
 * is made bold. Binding then only copies text out of the entry at that position.
 */
package com.sysator.cicada.tools.bigdata.cases.document

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.cases.content.ContentActivity
import kotlinx.android.synthetic.main.item_related_doc.*

class RelatedDocAdapter :
    AutoRefreshAdapter<CacheViewHolder, RelatedDoc>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CacheViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_related_doc,
                parent,
                false
            )
        ).apply {
            with(parent.context) {
                itemView.background =
                    ShadowDrawableHelper.allRadiusDrawable(this, itemView.background)
                // The entry is looked up by adapterPosition when the click happens, not when the
                // holder is created, so a recycled holder opens the entry it currently shows.
                itemView.singleClick {
                    get(adapterPosition).let {
                        startActivity(
                            ContentActivity.getIntent(
                                this,
                                it.id,
                                it.uuid,
                                arrayListOf()
                            )
                        )
                    }
                }
            }
            txtTitle.paint?.isFakeBoldText = true
        }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val data = get(position)
        holder.txtTitle.text = data.title
        // label is read by index, so it must have at least three entries or binding throws: index
        // 1 fills the court, 0 the judge and 2 the date.
        holder.txtCourt.text = data.label[1]
        holder.txtJudge.text = data.label[0]
        // Every hyphen becomes a dot, so "x-y-z" is shown as "x.y.z".
        holder.txtDate.text = data.label[2].replace("-", ".")
        // The link view is hidden on every bind, so no entry shows it.
        holder.txtLink.visibility = View.GONE
    }
}
