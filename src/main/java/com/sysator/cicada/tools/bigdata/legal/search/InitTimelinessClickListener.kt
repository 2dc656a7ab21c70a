/*
 * Opens a single-choice timeliness popup under the anchor, marks the currently chosen option, and
 * on selection swaps the matching condition in the activity's condition adapter for the new one.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View

import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class InitTimelinessClickListener(
    private val activity: SearchActivity,
    private val anchor: IconFontTextView
) : (View) -> Unit {

    override fun invoke(v: View) {
        val timeliness = activity.presenter.getTimeliness()
        // With no options at all, no popup opens and the anchor's icon is left unchanged.
        if (timeliness == null || timeliness.child.isNullOrEmpty()) {
            return
        }
        val quadrant: Quadrant<String, String, String, String>? =
            activity.conditionAdapter.find { it?.first == timeliness?.key }
        val checkedId: String? = quadrant?.forth
        // Null when no child id equals the chosen id; e.g. ids [a, b, c] with b chosen gives 1.
        val checkedIndex = timeliness?.child?.let { list ->
            list.takeIf {
                list.any { it.id == checkedId }
            }?.indexOfFirst {
                    it.id == checkedId
                }
        }
        val timelinessPopupWindow = TopSingleChoicePopupWindow()
        timelinessPopupWindow.setOnDismissListener {
            anchor.replaceIcon(5, activity.getString(R.string.icon_title_dropdown))
            anchor.isActivated = false
        }
        // The old condition with this key is removed first, so each selection leaves one
        // timeliness quadrant, with forth holding the child's id.
        timelinessPopupWindow.setItemCheckedListener { position ->
            activity.conditionAdapter.find { it?.first == timeliness?.key }
                ?.let {
                    activity.conditionAdapter.remove(it)
                }
            val checkedTimeliness = timeliness?.child?.get(position)
            activity.conditionAdapter.add(
                Quadrant(
                    first = timeliness?.key.orEmpty(),
                    second = "时效性：${checkedTimeliness?.name}",
                    third = "",
                    forth = checkedTimeliness?.id.orEmpty()
                )
            )
        }
        // No match becomes -1, so the window is given -1 as its checked position.
        timelinessPopupWindow.setCheckedPosition(checkedIndex ?: -1)
        timelinessPopupWindow.create(activity, ArrayList(timeliness?.child?.map { it.name }.orEmpty()))
            .show(anchor)
        anchor.replaceIcon(5, activity.getString(R.string.icon_title_drag_up))
        anchor.isActivated = true
    }

}
