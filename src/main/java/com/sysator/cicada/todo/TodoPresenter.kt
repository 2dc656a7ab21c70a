/*
 * Keeps the current page mode of the to-do screen and pushes it to the view. The mode is set on
 * subscribe, toggled on each mode click, and re-sent whenever the fragment's hidden state changes.
 */
package com.sysator.cicada.todo

import androidx.annotation.IntDef
import com.sysator.cicada.base.mvp.BasePresenterImpl
import kotlin.annotation.AnnotationRetention

class TodoPresenter(view: TodoContract.View, module: TodoContract.Module) : BasePresenterImpl<TodoContract.View, TodoContract.Module>(view, module),
        TodoContract.Presenter {
    companion object {
        const val MODE_CALENDAR = 0
        const val MODE_TASK = 1
    }

    /**
     * Source retention only, so the annotation checks assignments to pageMode at build time and
     * adds nothing at run time.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(MODE_CALENDAR, MODE_TASK)
    private annotation class PageMode

    @PageMode
    private var pageMode = MODE_CALENDAR

    override fun subscribe() {
        view.changeToolbarUI(pageMode)
    }

    /**
     * Re-sends the unchanged mode so the view re-applies child visibility with its new hidden
     * state.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        view.changeToolbarUI(pageMode)
    }

    override fun onPageModeChanged() {
        // Alternates between the two modes: 0 becomes 1 and 1 becomes 0.
        pageMode = (pageMode + 1) % 2
        view.changeToolbarUI(pageMode)
    }
}
