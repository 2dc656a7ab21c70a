/*
 * Toggles a team's selection when its row is tapped. The holder's position in the RecyclerView's
 * outer adapter is mapped back to a TeamAdapter position. The check in MultipleChoiceWrapper and
 * the activity's oldSelectedGroup are then flipped together, and the header checkbox is resynced.
 */
package com.sysator.cicada.lawcase.team

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

internal class TeamItemClickListener(private val holder: CacheViewHolder, private val adapter: TeamAdapter) :
    View.OnClickListener {
    private val activity = adapter.activity

    override fun onClick(v: View) {
        val position = holder.adapterPosition

        val wrappedPosition =
            activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition<CacheViewHolder>(activity.adapter, position)
        // Ignore clicks whose position does not map into the team adapter
        val validPosition = (0 until adapter.itemCount).run {
            // Both returns leave onClick: a null mapped position, or one outside the team range
            // (for example position 5 with 5 teams), ends the click.
            wrappedPosition.takeIf { this.contains(it ?: return) } ?: return
        }

        activity.multipleChoiceAdapter.run {
            setItemChecked(validPosition, !isItemChecked(validPosition))
            if (isItemChecked(validPosition)) {
                activity.oldSelectedGroup += activity.adapter.get(validPosition)
            } else {
                activity.oldSelectedGroup -= activity.adapter.get(validPosition)
            }
        }

        (activity.cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)).run {
            // The header is checked only when the selection count equals the listed team count,
            // for example 5 selected of 5 shown.
            activity.setChecked(this, adapter.itemCount == activity.oldSelectedGroup.size)
        }
    }
}
