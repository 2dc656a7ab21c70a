/*
 * Presenter type for the income tax result screen, reusing the calculator result contract
 * unchanged.
 */
package com.sysator.cicada.tools.calculator.incometax.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

interface IIncomeTaxResultPresenter : CalculateResultContract.Presenter
