package com.sysator.cicada.tools.calculator.incometax.output

/**
 * Adds no behaviour to the result module contract or its base.
 */
class IncomeTaxResultModule : IIncomeTaxResultModule {
}
