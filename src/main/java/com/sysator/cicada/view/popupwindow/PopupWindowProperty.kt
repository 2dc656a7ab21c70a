/*
 * Implements a bound, mutable property reference. Its get and set read and write popupWindow on
 * the BottomActionPopupWindow passed as receiver, and its name, owner and JVM getter signature
 * describe that property to Kotlin reflection.
 */
package com.sysator.cicada.view.popupwindow

import android.widget.PopupWindow
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound property reference to [BottomActionPopupWindow.popupWindow].
 */
@Suppress("JoinDeclarationAndAssignment")
internal class PopupWindowProperty(window: BottomActionPopupWindow): MutablePropertyReference0(window) {
    override fun get(): Any? {
        return (this.receiver as BottomActionPopupWindow).popupWindow
    }

    /**
     * Any value that is not a PopupWindow makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.receiver as BottomActionPopupWindow).popupWindow = value as PopupWindow
    }

    override val name: String
        get() = "popupWindow"

    override fun getOwner(): KDeclarationContainer {
        return BottomActionPopupWindow::class
    }

    override fun getSignature(): String {
        return "getPopupWindow()Landroid/widget/PopupWindow;"
    }
}
