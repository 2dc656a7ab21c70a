/*
 * Declares a location module that adds nothing to ILocationModule.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

class LocationModule : ILocationModule {

}
