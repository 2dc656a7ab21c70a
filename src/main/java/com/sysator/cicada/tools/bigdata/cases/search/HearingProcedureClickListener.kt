/*
 * Builds the hearing-procedure filter dropdown: the options come from the presenter, and the
 * currently selected one is looked up in the activity's condition adapter by the data's key.
 * Choosing an option removes the existing condition for that key and appends a new one labelled
 * with the procedure name and carrying the option id. The anchor shows the drag-up icon and is
 * activated while the popup is open, and both revert on dismiss.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

/**审理程序点击事件监听*/
internal class HearingProcedureClickListener(
    private val activity: SearchActivity, private val anchor: IconFontTextView
) : (View) -> Unit {

    override fun invoke(view: View) {
        
        // This returns early when hearing-procedure data is absent or has no child options.
        val data = activity.presenter.getHearingProcedure() ?: return
        val conditions = data.child
        if (conditions.isEmpty()) return
        
        val createSelectdQuadrant = activity.conditionAdapter.find {
            val quadrant = it
            quadrant.first == data.key
        }
        val id = createSelectdQuadrant?.forth
        // The index of the stored option, or -1 when none is stored or its id is missing from the
        // list.
        val findIndex = conditions.indexOfFirst {
            val condition = it
            condition.id == id
        }
        val item = TopSingleChoicePopupWindow()
        item.setOnDismissListener {
            anchor.replaceIcon(6, activity.getString(R.string.icon_title_dropdown))
            anchor.isActivated = false
        }
        // The old entry is removed before the add, so at most one condition per selection stays
        // under this key.
        item.setItemCheckedListener {
            val i = it
            // 移除同一个key的其他查询条件
            val createTopLevelQuadrants = activity.conditionAdapter
            val quadrant = createTopLevelQuadrants.find {
                val quadrant = it
                quadrant.first == data.key
            }
            if (quadrant != null) {
                createTopLevelQuadrants.remove(quadrant)
            }
            // 添加新的查询条件
            val condition = conditions[i]
            // A null key or id falls back to an empty string, and the third field is always empty
            // here.
            val q = Quadrant(data.key.orEmpty(), "审理程序：${condition.name}",
                "", condition.id.orEmpty())
            createTopLevelQuadrants.add(q)
        }
        item.setCheckedPosition(findIndex)
        val menus = ArrayList<String>()
        conditions.mapTo(menus) {
            val condition = it
            condition.name
        }
        item.create(this.activity, menus).show(anchor)
        
        // These stay changed until the popup is dismissed and its listener resets them.
        anchor.replaceIcon(6, activity.getString(R.string.icon_title_drag_up))
        anchor.isActivated = true
        
    }
}
