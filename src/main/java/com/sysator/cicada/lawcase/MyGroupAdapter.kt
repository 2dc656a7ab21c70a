/*
 * Supplies GroupBean names to a tag layout as styled, single-line labels. set replaces the backing
 * list, and getView builds a fresh TextView for each position.
 */
package com.sysator.cicada.lawcase

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sysator.cicada.R
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TagLayout.TagAdapter

class MyGroupAdapter(val context: Context) : TagAdapter() {
    val data: ArrayList<GroupBean> = ArrayList()


    /**
     * Clears before adding, so repeated calls replace the tags instead of piling them up.
     */
    fun set(tags: List<GroupBean>) {
        data.clear()
        data.addAll(tags)
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * No view is reused. position must lie in 0 until getCount(), or data[position] throws
     * IndexOutOfBoundsException.
     */
    override fun getView(position: Int, parent: ViewGroup): View {
        val textView = TextView(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Only right and bottom margins are set, giving 8dp between tags horizontally and the
        // dimen resource vertically.
        lp.setMargins(0, 0, WindowUtils.dip2Px(8f), context.resources.getDimensionPixelOffset(R.dimen.contact_details_title_content_pad))
        textView.gravity = Gravity.CENTER
        val paddingH = WindowUtils.dip2Px(10f)
        val paddingV = WindowUtils.dip2Px(5f)
        textView.setPadding(paddingH, paddingV, paddingH, paddingV)
        textView.layoutParams = lp
        // This setter takes sp, so labels are 12sp; long names stay on one line with a trailing
        // ellipsis.
        textView.textSize = 12f
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
        textView.setBackgroundResource(R.drawable.shape_tag_bg)
        textView.text = data[position].name
        return textView
    }
}
