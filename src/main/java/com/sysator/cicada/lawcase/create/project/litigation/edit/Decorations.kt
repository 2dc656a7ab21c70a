/*
 * Litigation edit aliases for the shared cell-spacing and full-row side-padding grid decorations.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias EditLitigationProjectGridDecoration = CellDecoration
typealias EditLitigationProjectItemDecoration = FullRowDecoration
