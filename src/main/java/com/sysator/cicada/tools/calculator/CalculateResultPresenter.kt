package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenterImpl

/**
 *
 * 计算结果
 *
 */
abstract class CalculateResultPresenter(
        view: CalculateResultContract.View,
        module: CalculateResultContract.Module
) : BasePresenterImpl<CalculateResultContract.View, CalculateResultContract.Module>(view, module),
        CalculateResultContract.Presenter
