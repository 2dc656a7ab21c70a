/*
 * Filter list rows get the same top gap as other lists.
 */
package com.sysator.cicada.lawcase.filter

import com.sysator.cicada.lawcase.RowSpaceDecoration

typealias FilterItemDecoration = RowSpaceDecoration
