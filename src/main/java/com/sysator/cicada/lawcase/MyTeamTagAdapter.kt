/*
 * Renders TeamBean names as tag labels with the same styling as MyGroupAdapter: set swaps the
 * list, and getView creates a new TextView per call.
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
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TagLayout.TagAdapter

class MyTeamTagAdapter(val context: Context) : TagAdapter() {
    val data: ArrayList<TeamBean> = ArrayList()


    /**
     * Clearing first makes each call a full replacement; a later call with fewer teams shrinks
     * getCount accordingly.
     */
    fun set(tags: List<TeamBean>) {
        data.clear()
        data.addAll(tags)
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * A view is built anew on every call. An index outside 0 until data.size makes data[position]
     * throw IndexOutOfBoundsException.
     */
    override fun getView(position: Int, parent: ViewGroup): View {
        val textView = TextView(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The right margin is 8dp and the bottom margin comes from the dimen resource, so tags are
        // spaced only to their right and below.
        lp.setMargins(0, 0, WindowUtils.dip2Px(8f), context.resources.getDimensionPixelOffset(R.dimen.contact_details_title_content_pad))
        textView.gravity = Gravity.CENTER
        val paddingH = WindowUtils.dip2Px(10f)
        val paddingV = WindowUtils.dip2Px(5f)
        textView.setPadding(paddingH, paddingV, paddingH, paddingV)
        textView.layoutParams = lp
        // The value is in sp, so each label is 12sp; text past one line is truncated at the end
        // with an ellipsis.
        textView.textSize = 12f
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
        textView.setBackgroundResource(R.drawable.shape_tag_bg)
        textView.text = data[position].name
        return textView
    }
}
