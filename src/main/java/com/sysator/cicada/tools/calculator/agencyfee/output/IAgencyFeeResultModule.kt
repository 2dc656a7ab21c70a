/*
 * Agency fee result module contract, adding nothing to CalculateResultContract.Module.
 */
package com.sysator.cicada.tools.calculator.agencyfee.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

interface IAgencyFeeResultModule :
    CalculateResultContract.Module
