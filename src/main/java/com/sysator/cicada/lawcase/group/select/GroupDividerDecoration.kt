/*
 * Reuses DividerDecoration unchanged under the name GroupDividerDecoration.
 */
package com.sysator.cicada.lawcase.group.select

import com.sysator.cicada.lawcase.DividerDecoration

typealias GroupDividerDecoration = DividerDecoration
