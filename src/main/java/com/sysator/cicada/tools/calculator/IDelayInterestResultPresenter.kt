/*
 * Names the delay-interest result presenter and adds no members to
 * CalculateResultContract.Presenter.
 */
package com.sysator.cicada.tools.calculator

interface IDelayInterestResultPresenter : CalculateResultContract.Presenter
