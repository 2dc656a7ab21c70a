/*
 * Opens a single-choice dropdown under the anchor that lists the document-property options
 * supplied by the presenter. The option whose id matches the condition already stored under this
 * key in the activity's condition adapter is pre-checked. Picking an item swaps that key's
 * condition for a new one. Opening the dropdown and dismissing it toggle the anchor's icon and
 * activated state.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

/**文书属性点击事件监听*/
internal class DocumentProsperityClickListener(
    private val activity: SearchActivity, private val anchor: IconFontTextView
) : (View) -> Unit {

    override fun invoke(view: View) {
        
        // Nothing opens if the presenter has no document-property data or that data has no
        // options.
        val data = activity.presenter.getDocumentProsperity() ?: return
        val conditions = data.child
        if (conditions.isEmpty()) return
        
        val createSelectdQuadrant = activity.conditionAdapter.find {
            val quadrant = it
            quadrant.first == data.key
        }
        val id = createSelectdQuadrant?.forth
        // This is -1 when no condition is stored for this key, or when the stored id matches no
        // option.
        val findIndex = conditions.indexOfFirst {
            val condition = it
            condition.id == id
        }
        val item = TopSingleChoicePopupWindow()
        item.setOnDismissListener {
            anchor.replaceIcon(6, activity.getString(R.string.icon_title_dropdown))
            anchor.isActivated = false
        }
        // The first condition with this key is removed before the new one is added, so repeated
        // picks replace the entry instead of piling up.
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
            // The label is prefixed with the category name, a null key or id becomes an empty
            // string, and the third field is left empty.
            val q = Quadrant(data.key.orEmpty(), "文书性质：${condition.name}",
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
        
        // This is set after showing so the anchor looks open until the dismiss listener restores
        // the dropdown icon.
        anchor.replaceIcon(6, activity.getString(R.string.icon_title_drag_up))
        anchor.isActivated = true
        
    }
}
