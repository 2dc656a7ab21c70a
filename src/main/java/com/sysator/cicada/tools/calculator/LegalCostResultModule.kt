/*
 * An empty module, passed to LegalCostResultPresenter.
 */
package com.sysator.cicada.tools.calculator

class LegalCostResultModule : CalculateResultContract.Module
