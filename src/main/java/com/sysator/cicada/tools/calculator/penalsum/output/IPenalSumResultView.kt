/*
 * View contract implemented by PenalSumResultActivity; it adds no members beyond the shared View.
 */
package com.sysator.cicada.tools.calculator.penalsum.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

interface IPenalSumResultView : CalculateResultContract.View
