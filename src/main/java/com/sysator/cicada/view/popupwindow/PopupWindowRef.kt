/*
 * Exposes the window's popupWindow property as a mutable property reference. Reads and writes go
 * straight to the window, while name, owner and signature describe the popupWindow getter of
 * BottomSingleActionPopupWindow.
 */
package com.sysator.cicada.view.popupwindow

import android.widget.PopupWindow
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * BottomSingleActionPopupWindow 的 popupWindow 属性的引用对象.
 * @param window 关联的弹出窗口.
 */
internal class PopupWindowRef constructor(
    private val window: BottomSingleActionPopupWindow
) : MutablePropertyReference0(window) {
    override fun get(): Any? = window.popupWindow

    override fun set(value: Any?) {
        // The cast throws when value is null or not a PopupWindow.
        window.popupWindow = value as PopupWindow
    }

    override val name: String get() = "popupWindow"

    override fun getOwner(): KDeclarationContainer = BottomSingleActionPopupWindow::class

    override fun getSignature(): String = "getPopupWindow()Landroid/widget/PopupWindow;"
}
