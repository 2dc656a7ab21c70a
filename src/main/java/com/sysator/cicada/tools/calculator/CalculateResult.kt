/*
 * Marker type for a computed result, passed to the view's showResult.
 */
package com.sysator.cicada.tools.calculator

interface CalculateResult
