/*
 * Supplies the result contract's Module with no members of its own.
 */
package com.sysator.cicada.tools.calculator

class DeadlineResultModule : CalculateResultContract.Module
