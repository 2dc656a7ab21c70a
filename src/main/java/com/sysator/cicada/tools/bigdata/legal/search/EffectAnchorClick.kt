/*
 * Shows a single-choice drop-down of effect-level options under the anchor, preselecting the
 * option whose id matches the active condition with the same key. Checking an item replaces that
 * key's entry in conditionAdapter. EffectDismissListener receives the level and initial position
 * for dismissal. Once the list is showing, the anchor's icon is swapped and the anchor is marked
 * activated.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class EffectAnchorClick(
    val activity: SearchActivity,
    val anchor: IconFontTextView
) : (View) -> Unit {

    override fun invoke(p1: View) {
        val effectLevel = activity.presenter.getEffectLevel()
        // Nothing is shown when the presenter has no effect level or the level has no options.
        if (effectLevel == null || effectLevel.child.isNullOrEmpty()) {
            return
        }
        val effect = activity.conditionAdapter.find { it.first == effectLevel.key }
        val selectedId = effect?.forth
        // This is -1 when no active condition has this key or its id matches no option.
        val defaultPosition = effectLevel.child!!.indexOfFirst { it.id == selectedId }
        TopSingleChoicePopupWindow()
            .apply {
                setOnDismissListener(EffectDismissListener(this@EffectAnchorClick, effectLevel, defaultPosition))
                setItemCheckedListener { position: Int ->
                    activity.conditionAdapter.find { it.first == effectLevel.key }?.let(activity.conditionAdapter::remove)
                    val child = effectLevel.child!![position]
                    activity.conditionAdapter.add(
                        Quadrant(
                            effectLevel.key ?: "",
                            "效力级别：${child.name}",
                            "",
                            child.id ?: ""
                        )
                    )
                }
                setCheckedPosition(defaultPosition)
            }
            .create(
                activity,
                ArrayList(effectLevel.child!!.map { it.name })
            )
            .show(anchor)

        anchor.replaceIcon(6, activity.getString(R.string.icon_title_drag_up))
        anchor.isActivated = true
    }

}
