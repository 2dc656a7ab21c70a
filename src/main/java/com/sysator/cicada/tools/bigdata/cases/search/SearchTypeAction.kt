/*
 * Click handler that shows a single-choice search-type popup under the title bar after a 100 ms
 * delay. Its labels are the second values of SearchPresenter.SEARCH_TYPE. The checked item is the
 * current type's index in that list, which indexOf gives as -1 when the type is absent. A choice
 * goes to the presenter. Dismissal clears the clicked view's active state and reopens the keyboard
 * on the footer, whose itemView must be an EditText.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class SearchTypeAction(private val activity: SearchActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        view.postDelayed({
            activity.findViewById<ConstraintLayout>(R.id.titleBar).let {
                TopSingleChoicePopupWindow().apply {
                    create(activity, ArrayList(SearchPresenter.SEARCH_TYPE.map { it.second }))
                    this.setItemCheckedListener {
                        activity.presenter.setSearchType(it)
                    }
                    setOnDismissListener {
                        view.isActivated = false
                        openInputMethod(activity.footerHolder.itemView as EditText, true)
                    }
                    this.setCheckedPosition(SearchPresenter.SEARCH_TYPE.indexOf(activity.presenter.getSearchType()))
                    show(it)
                    view.isActivated = true
                }
            }
        }, 100)
    }
}
