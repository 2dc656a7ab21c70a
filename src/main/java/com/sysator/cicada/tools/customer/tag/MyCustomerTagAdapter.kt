/*
 * Supplies TagLayout with one styled TextView per customer tag. set replaces the held list, and
 * getCount and getView read it by position.
 */
package com.sysator.cicada.tools.customer.tag

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysator.cicada.R
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TagLayout.TagAdapter

class MyCustomerTagAdapter(val context: Context) : TagAdapter() {
    /**
     * Holds its own copy of the item references, so later changes to the list passed to set don't
     * show here.
     */
    val data: ArrayList<CustomerTagBean> = ArrayList()
    fun set(tags: List<CustomerTagBean>) {
        data.clear()
        data.addAll(tags)
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Each call builds a new TextView, and position must lie in 0 until getCount.
     */
    override fun getView(position: Int, parent: ViewGroup): View {
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Only the right and bottom margins are set: a gap after each tag and a dimension resource
        // below it.
        layoutParams.setMargins(
            0, 0,
            WindowUtils.dip2Px(8f),
            context.resources.getDimensionPixelOffset(R.dimen.contact_details_title_content_pad)
        )
        textView.gravity = Gravity.CENTER
        // Padding is 10 left and right and 5 top and bottom, each value passed through
        // WindowUtils.dip2Px.
        val padding = WindowUtils.dip2Px(10f)
        val paddingVertical = WindowUtils.dip2Px(5f)
        textView.setPadding(padding, paddingVertical, padding, paddingVertical)
        textView.layoutParams = layoutParams
        textView.textSize = 12f
        // Long names stay on one line and are cut with an ellipsis at the end instead of wrapping.
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
        textView.setBackgroundResource(R.drawable.shape_tag_bg)
        // A null name shows as empty text.
        textView.text = data[position].name
        return textView
    }

}
