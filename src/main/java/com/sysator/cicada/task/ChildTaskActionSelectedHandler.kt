/*
 * Acts on a choice in the sub-task action sheet. The "编辑" item opens the keyboard on the parent
 * handler's EditText. Any other item deletes the sub-task in the row the parent holder occupies.
 */
package com.sysator.cicada.task

import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class ChildTaskActionSelectedHandler(private val window: BottomActionPopupWindow,
                                     private val parent: ChildTaskEditClickHandler
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Matches on the label text, so this string has to stay identical to the one
        // ChildTaskEditClickHandler adds.
        if ((window.items[index] as String) == "编辑") {
            parent.editText.openInputMethod()
        } else {
            // Maps the adapter position to an index within section 0, the checklist. An index
            // outside checkInfo, such as -1 or a stale position, becomes null and nothing is
            // deleted.
            val childPosition: Int = parent.adapter.getChildPositionForPosition(0, parent.holder.adapterPosition)
            (if (childPosition in 0 until parent.adapter.taskDetailBean.checkInfo.size)
                childPosition
            else
                null)?.let {
                parent.adapter.presenter.onChildTaskDelete(parent.adapter.taskDetailBean.checkInfo[it] as ChildTaskBean)
            }
        }
    }

}
