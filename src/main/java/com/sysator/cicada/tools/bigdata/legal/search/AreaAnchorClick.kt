/*
 * Handles a tap on the area anchor by showing a single-choice popup of the presenter's
 * territorial-scope children, preselecting the child whose id matches the condition already stored
 * under the scope key. Picking an item replaces that condition with a new Quadrant that carries
 * the child's name and id. The anchor shows the drag-up icon while the popup is open and the
 * dropdown icon again once it is dismissed.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class AreaAnchorClick(private val activity: SearchActivity, private val anchor: IconFontTextView) : (View) -> Unit {
    override fun invoke(v: View) {
        val territorialScope = activity.presenter.getTerritorialScope() ?: return
        if (territorialScope.child.isEmpty()) return
        // With no stored condition, the lookup compares child ids against null, and an id that
        // matches no child gives -1.
        val index = activity.conditionAdapter.find {
            it.first == territorialScope.key
        }?.forth.let {
            territorialScope.child.indexOfFirst { child ->
                child.id == it
            }
        }
        TopSingleChoicePopupWindow().apply {
            onDismissListener = {
                anchor.replaceIcon(6, activity.getString(R.string.icon_title_dropdown))
                anchor.isActivated = false
            }
            itemCheckedListener = { checkedPosition ->
                activity.conditionAdapter.find {
                    it.first == territorialScope.key
                }?.let {
                    activity.conditionAdapter.remove(it)
                }
                val condition = territorialScope.child?.get(checkedPosition)
                activity.conditionAdapter.add(Quadrant(territorialScope.key
                        ?: "", "地域范围：" + condition?.name, "", condition?.id ?: ""))
            }
            setCheckedPosition(index)
        }.create(activity, ArrayList(territorialScope.child.map { it.name })).show(anchor)
        anchor.replaceIcon(6, activity.getString(R.string.icon_title_drag_up))
        anchor.isActivated = true
    }
}
