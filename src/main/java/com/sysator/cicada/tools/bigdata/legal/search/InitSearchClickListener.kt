/*
 * Opens a single-choice search-type popup under the title bar, 100 ms after the click, and stores
 * the chosen index in the presenter.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class InitSearchClickListener(private val activity: SearchActivity): (View) -> Unit {

    override fun invoke(view: View) {
        view.postDelayed({

            val searchWindow = TopSingleChoicePopupWindow()
            searchWindow.create(activity, ArrayList(SearchPresenter.SEARCH_TYPE.map { it.second }))
            searchWindow.setItemCheckedListener { position -> activity.presenter.setSearchType(position) }
            // On dismiss, the keyboard is reopened on the footer; its item view must be an
            // EditText or the cast throws.
            searchWindow.setOnDismissListener {
                view.isActivated = false
                (activity.footerHolder.itemView as EditText).openInputMethod(true)
            }
            // If the current type matches no SEARCH_TYPE entry, indexOf gives -1.
            searchWindow.setCheckedPosition(SearchPresenter.SEARCH_TYPE.indexOf(activity.presenter.getSearchType()))
            searchWindow.show(activity.findViewById<ConstraintLayout>(R.id.titleBar))
            view.isActivated = true
        },100)
    }

}
