/*
 * Search module inherits all of the file explorer module's behaviour and adds nothing.
 */
package com.sysator.cicada.lawcase.file.search

import com.sysator.cicada.lawcase.file.list.FileExplorerModule

class SearchModule : FileExplorerModule(), SearchContract.Module
