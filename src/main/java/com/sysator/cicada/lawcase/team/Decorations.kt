/*
 * Gives the shared row-space and divider decorations team-specific names; both are plain aliases
 * and make no new type.
 */
package com.sysator.cicada.lawcase.team

import com.sysator.cicada.lawcase.DividerDecoration
import com.sysator.cicada.lawcase.RowSpaceDecoration

typealias TeamItemDecoration = RowSpaceDecoration
typealias TeamDividerDecoration = DividerDecoration
