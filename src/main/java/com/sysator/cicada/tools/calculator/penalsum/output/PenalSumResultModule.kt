/*
 * Module implementation with no members of its own beyond IPenalSumResultModule.
 */
package com.sysator.cicada.tools.calculator.penalsum.output

class PenalSumResultModule : IPenalSumResultModule
