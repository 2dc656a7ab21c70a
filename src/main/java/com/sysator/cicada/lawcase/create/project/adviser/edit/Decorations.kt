/*
 * Edit-screen aliases for the shared cell-spacing and full-row padding grid decorations.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias ItemDecorationGrid = CellDecoration
typealias ItemDecorationCommon = FullRowDecoration
