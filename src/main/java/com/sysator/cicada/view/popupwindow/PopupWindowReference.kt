/*
 * Bound mutable property reference to the popupWindow property of one
 * BottomSingleInputRatePopupWindow. get and set cast the bound receiver back to that window type,
 * and the name, owner and JVM getter signature describe the property to Kotlin reflection.
 */
package com.sysator.cicada.view.popupwindow

import android.widget.PopupWindow
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * [BottomSingleInputRatePopupWindow] 中 popupWindow 属性的引用
 */
internal class PopupWindowReference(window: BottomSingleInputRatePopupWindow) :
    MutablePropertyReference0(window) {

    override fun get(): Any? {
        return (boundReceiver as BottomSingleInputRatePopupWindow).popupWindow
    }

    /**
     * A null or non-PopupWindow value fails the cast and throws before anything is assigned.
     */
    override fun set(value: Any?) {
        (boundReceiver as BottomSingleInputRatePopupWindow).popupWindow = value as PopupWindow
    }

    override val name: String
        get() = "popupWindow"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BottomSingleInputRatePopupWindow::class.java)
    }

    override fun getSignature(): String {
        return "getPopupWindow()Landroid/widget/PopupWindow;"
    }
}
