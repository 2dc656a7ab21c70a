/*
 * Litigation creation aliases for the shared cell-spacing and full-row side-padding grid
 * decorations.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias CreateLitigationGridDecoration = CellDecoration
typealias CreateLitigationStartEndDecoration = FullRowDecoration
