/*
 * Implements IAgencyFeeResultModule with no body, adding no state of its own.
 */
package com.sysator.cicada.tools.calculator.agencyfee.output

class AgencyFeeResultModule : IAgencyFeeResultModule
