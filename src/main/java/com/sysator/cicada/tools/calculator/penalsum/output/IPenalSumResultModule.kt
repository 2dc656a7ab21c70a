/*
 * Marker type that narrows the shared calculate-result Module contract to penalty-sum results.
 */
package com.sysator.cicada.tools.calculator.penalsum.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

interface IPenalSumResultModule : CalculateResultContract.Module
