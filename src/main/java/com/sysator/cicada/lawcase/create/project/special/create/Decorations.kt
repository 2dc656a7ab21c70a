/*
 * Special project creation aliases for the shared cell-spacing and full-row padding decorations.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias GridSpacingDecoration = CellDecoration
typealias SpacingDecoration = FullRowDecoration
