/*
 * Handles clicks on the document-type filter by showing a single-choice dropdown of the type
 * options from the presenter. The adapter entry stored under the same key decides which option
 * starts checked. A selection replaces that entry with a new condition built from the chosen
 * option. The anchor's icon and activated flag follow the dropdown: up while it is shown, reset
 * when it is dismissed.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

/**文书类型点击事件监听*/
internal class DocumentTypeClickListener(
    private val activity: SearchActivity, private val anchor: IconFontTextView
) : (View) -> Unit {

    override fun invoke(view: View) {
        
        // The click is ignored when there are no document types or their option list is empty.
        val data = activity.presenter.getDocumentTypes() ?: return
        val conditions = data.child
        if (conditions.isEmpty()) return
        
        val createSelectdQuadrant = activity.conditionAdapter.find {
            val quadrant = it
            quadrant.first == data.key
        }
        val id = createSelectdQuadrant?.forth
        // The match is by id, and it gives -1 if nothing is selected yet or the saved id is not
        // among the options.
        val findIndex = conditions.indexOfFirst {
            val condition = it
            condition.id == id
        }
        val item = TopSingleChoicePopupWindow()
        item.setOnDismissListener {
            anchor.replaceIcon(6, activity.getString(R.string.icon_title_dropdown))
            anchor.isActivated = false
        }
        // The callback receives the clicked position, which indexes the same conditions list that
        // the menu labels were built from.
        item.setItemCheckedListener {
            val i = it
            // 移除同一个key的其他查询条件
            val createTopLevelQuadrants = activity.conditionAdapter
            // Only the first entry with this key is dropped, which keeps a single document-type
            // condition in the adapter.
            val quadrant = createTopLevelQuadrants.find {
                val quadrant = it
                quadrant.first == data.key
            }
            if (quadrant != null) {
                createTopLevelQuadrants.remove(quadrant)
            }
            // 添加新的查询条件
            val condition = conditions[i]
            val q = Quadrant(data.key.orEmpty(), "文书类型：${condition.name}",
                "", condition.id.orEmpty())
            createTopLevelQuadrants.add(q)
        }
        item.setCheckedPosition(findIndex)
        val menus = ArrayList<String>()
        // The menu order equals the conditions order, so the positions used for checking and
        // selection line up with conditions.
        conditions.mapTo(menus) {
            val condition = it
            condition.name
        }
        item.create(this.activity, menus).show(anchor)
        
        // The dismiss listener above undoes these two changes.
        anchor.replaceIcon(6, activity.getString(R.string.icon_title_drag_up))
        anchor.isActivated = true
        
    }
}
