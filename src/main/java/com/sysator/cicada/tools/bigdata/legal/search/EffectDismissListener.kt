/*
 * Runs when the effect popup closes, setting the owner's anchor back to the dropdown icon and
 * clearing its activated state so the anchor matches the closed popup.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class EffectDismissListener(private val owner: EffectAnchorClick, private val effectLevel: TopLevelCondition?, private val indexOfFirst: Int) : () -> Unit {
    override fun invoke() {
        owner.anchor.replaceIcon(6, owner.activity.getString(R.string.icon_title_dropdown))
        owner.anchor.isActivated = false
    }
}
