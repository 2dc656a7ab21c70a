/*
 * Reuses RowSpaceDecoration under the name ProjectListItemDecoration for search results.
 */
package com.sysator.cicada.lawcase.list.search

import com.sysator.cicada.lawcase.RowSpaceDecoration

typealias ProjectListItemDecoration = RowSpaceDecoration
