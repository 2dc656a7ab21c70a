/*
 * Keeps the current LegalCostInfo, updates it from view events and asks the module to calculate
 * with it. subscribe resets the state to the first item of legalCostInfoList(), and onCalculate
 * sends whatever case type, status and option the earlier events left behind.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class LegalCostPresenter(iView: ILegalCostView, iModule: ILegalCostModule) : BasePresenterImpl<ILegalCostView, ILegalCostModule>(iView, iModule), ILegalCostPresenter {
    override fun getLegalCostInfo() = legalCostInfo

    private var legalCostInfo = legalCostInfoList()[0]
    override fun subscribe() {
        legalCostInfo = legalCostInfoList()[0]
        view.showLegalCostInfo(legalCostInfo, true)
    }

    override fun getCaseTypeList() = legalCostInfoList()

    override fun getOthers() = legalCostInfo.others

    override fun onCaseTypeSelected(legalCostInfo: LegalCostInfo) {
        val other = this.legalCostInfo.other
        // Keeps the earlier option when the new case type still offers it under its own status;
        // otherwise it takes the option carried by the chosen item.
        this.legalCostInfo = legalCostInfo.copy(other = if (legalCostInfo.others.contains(other)) other else legalCostInfo.other)
        view.showLegalCostInfo(this.legalCostInfo, false)
    }

    override fun onWhetherAssetChanged(whetherAsset: Boolean) {
        // Changes status on the shared caseType in place, which changes what getOthers returns
        // next; the chosen other is left as it is.
        legalCostInfo.caseType.status = whetherAsset
        view.showLegalCostInfo(legalCostInfo, false)
    }

    override fun onOtherSelected(other: Pair<Int, String>) {
        legalCostInfo.other = other
        view.showOther(other)
    }

    override fun onCalculate(amount: String, calMethod: Boolean) {
        legalCostInfo.amount = amount
        legalCostInfo.calMethod = calMethod
        val subscriber = object : DisposableSubscriberAdapter<LegalCostResult>(view) {
            override fun onNext(t: LegalCostResult) {
                view.showCalculateComplete(t)
            }
        }
        addDisposable(subscriber)
        module.calculate(legalCostInfo, subscriber)
    }
}
