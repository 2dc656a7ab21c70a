/*
 * Customer form aliases for the shared cell-spacing and full-row padding grid decorations.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias CustomerSpanDecoration = CellDecoration
typealias CustomerItemDecoration = FullRowDecoration
