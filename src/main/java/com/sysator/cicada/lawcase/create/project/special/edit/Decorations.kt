/*
 * Special edit aliases for the shared cell-spacing and full-row padding grid decorations.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias SpanDecoration = CellDecoration
typealias StartAndEndDecoration = FullRowDecoration
