/*
 * Empty module contract for the location picker that adds nothing to BaseModule.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import com.sysator.cicada.base.mvp.BaseModule

interface ILocationModule :BaseModule {
}
