/*
 * Local names for the shared grid decorations: cell spacing and full-row side padding.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias SpanDecoration = CellDecoration
typealias StartEndDecoration = FullRowDecoration
