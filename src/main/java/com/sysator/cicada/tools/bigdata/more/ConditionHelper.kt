/*
 * Keeps a flat list of a condition tree for display, each row tagged with its depth: refresh
 * rebuilds it depth-first, insert splices loaded children in after their parent and remove
 * collapses a parent. Remove finds descendants only by comparing levels, so rows must stay in
 * pre-order with each child exactly one level below its parent.
 */
package com.sysator.cicada.tools.bigdata.more

import com.sysator.cicada.tools.bigdata.ChildCondition

object ConditionHelper {

    fun refresh(
        dest: MutableList<ChildCondition>,
        conditions: List<ChildCondition>?,
        selectedId: String = "",
        isOpen: Boolean = true,
        level: Int = 0
    ) {
        // Every visited node gets its level, even when a closed ancestor keeps it out of dest.
        conditions?.forEach { condition ->
            condition.level = level
            if (isOpen) {
                dest.add(condition)
            }
            if (condition.hasChild && condition.child?.isNotEmpty() == true) {
                // 只是展开 或者 选中的项有子节点时，继续展开
                val openNext = isOpen && (condition.isOpen || (condition.child?.size ?: 0) == 1 && selectedId.isNotEmpty())
                refresh(dest, condition.child, selectedId, openNext, level + 1)
            }
        }
    }

    /**
     * 插入子项。
     */
    fun insert(conditions: MutableList<ChildCondition>, parent: ChildCondition, children: List<ChildCondition>) {
        // Children are attached to the parent and given a level only while it has none. Later calls
        // still insert them into the list.
        if (parent.child.isNullOrEmpty()) {
            parent.child = ArrayList()
            children.forEach { child ->
                child.level = parent.level + 1
            }
            parent.child!!.addAll(children)
        }
        parent.isOpen = true
        val index = conditions.indexOf(parent)
        conditions[index] = parent
        conditions.addAll(index + 1, children)
    }

    /**
     * 折叠
     */
    fun remove(conditions: MutableList<ChildCondition>, parent: ChildCondition) {
        parent.isOpen = false
        val index = conditions.indexOf(parent)
        conditions[index] = parent
        // remove child
        var next = index + 1
        if (next < conditions.size && next >= 0) {
            var child = conditions[next]
            // find children
            val tmp = ArrayList<ChildCondition>()
            // Collects the unbroken run of deeper rows after the parent; for example, a parent at
            // level 1 followed by levels 2, 3, 1 collects two rows.
            while (child.level > parent.level) {
                child.isOpen = false
                tmp.add(child)
                next++
                if (next >= conditions.size) {
                    break
                }
                child = conditions[next]
            }
            for (i in tmp.size - 1 downTo 0) { // remove form last
                conditions.remove(tmp[i])
            }
        }
    }

}
