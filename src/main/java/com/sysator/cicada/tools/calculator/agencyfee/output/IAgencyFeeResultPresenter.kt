/*
 * Agency fee result presenter contract, adding nothing to CalculateResultContract.Presenter.
 */
package com.sysator.cicada.tools.calculator.agencyfee.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

interface IAgencyFeeResultPresenter :
    CalculateResultContract.Presenter
