/*
 * Presenter contract for the penalty-sum result screen; it adds nothing to the shared contract.
 */
package com.sysator.cicada.tools.calculator.penalsum.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

interface IPenalSumResultPresenter : CalculateResultContract.Presenter
