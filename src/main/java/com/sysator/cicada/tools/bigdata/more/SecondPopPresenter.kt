/*
 * Presents the popup: on subscribe it hands the top-level condition to the view. On request it
 * builds the query triples for one condition, asks the module for that condition's children and
 * forwards them to the view with that parent.
 */
package com.sysator.cicada.tools.bigdata.more

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.TopLevelCondition

import java.util.ArrayList

import kotlin.Triple

class SecondPopPresenter(
    view: SecondPopContract.View,
    module: SecondPopContract.Module,
    private val type: Int = 0,
    private val topLevelCondition: TopLevelCondition,
    private val conditions: ArrayList<Triple<String, String, String>>
) : BasePresenterImpl<SecondPopContract.View, SecondPopContract.Module>(view, module), SecondPopContract.Presenter {

    override fun subscribe() {
        topLevelCondition.child
        view.showConditions(topLevelCondition)
    }

    override fun onGetChildConditions(condition: ChildCondition) {
        val keywords = ArrayList<Triple<String, String, String>>(conditions)
        // Each TypeKey triple is also sent as a keyword, so its third value joins the
        // space-separated keyword parameter.
        keywords.addAll(conditions.filter { it.first == "TypeKey" }.map { Triple("keyword", it.second, it.third) })
        keywords.add(Triple("dataType", "", "leftFilter"))
        keywords.add(Triple("condObj[condKey]", "", topLevelCondition.key))
        // condId names the condition being expanded, while condKey comes from the shared top-level
        // condition.
        keywords.add(Triple("condObj[condId]", "", condition.id))
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<ChildCondition>>(view) {
            override fun onNext(t: ArrayList<ChildCondition>) {
                view.showChildConditions(condition, t)
            }
        }
        // Registered with the presenter before the request starts.
        addDisposable(subscriber)
        module.getChildConditions(
            type, keywords,
            subscriber
        )
    }

}
