/*
 * Gives the project form's cell and full-row decorations local alias names.
 */
package com.sysator.cicada.project.perfect

import com.sysator.cicada.lawcase.create.CellDecoration
import com.sysator.cicada.lawcase.create.FullRowDecoration

typealias GridDecoration = CellDecoration
typealias StartAndEndDecoration = FullRowDecoration
