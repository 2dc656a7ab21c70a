/*
 * Aliases that let this package use the shared cell-spacing and full-row padding decorations.
 */
package com.sysator.cicada.lawcase.create.synthesize

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias GridSpanDecoration = CellDecoration
typealias GridStartEndDecoration = FullRowDecoration
