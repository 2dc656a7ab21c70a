/*
 * Reuses RowSpaceDecoration under the name ProjectListItemDecoration for the project list.
 */
package com.sysator.cicada.lawcase.list

import com.sysator.cicada.lawcase.RowSpaceDecoration

typealias ProjectListItemDecoration = RowSpaceDecoration
