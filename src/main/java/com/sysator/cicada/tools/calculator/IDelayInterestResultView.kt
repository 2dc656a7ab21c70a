/*
 * Names the delay-interest result view and adds no members to CalculateResultContract.View.
 */
package com.sysator.cicada.tools.calculator

interface IDelayInterestResultView : CalculateResultContract.View
