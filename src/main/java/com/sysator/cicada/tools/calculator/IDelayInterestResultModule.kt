/*
 * Marks the delay-interest result module and adds nothing to the shared result contract.
 */
package com.sysator.cicada.tools.calculator

interface IDelayInterestResultModule : CalculateResultContract.Module
