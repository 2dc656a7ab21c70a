/*
 * Reuses RowSpaceDecoration under the name ProjectItemDecoration for relation lists.
 */
package com.sysator.cicada.lawcase.group.relation

import com.sysator.cicada.lawcase.RowSpaceDecoration

typealias ProjectItemDecoration = RowSpaceDecoration
