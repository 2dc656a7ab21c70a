/*
 * Agency fee result view contract, adding nothing to CalculateResultContract.View.
 */
package com.sysator.cicada.tools.calculator.agencyfee.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

interface IAgencyFeeResultView :
    CalculateResultContract.View
