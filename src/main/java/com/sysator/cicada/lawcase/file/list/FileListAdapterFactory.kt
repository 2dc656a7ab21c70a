/*
 * Creates a new FileListAdapter bound to the stored fragment on each invocation.
 */
package com.sysator.cicada.lawcase.file.list

class FileListAdapterFactory(private val fragment: FileListFragment) : () -> FileListAdapter {

    override fun invoke() = FileListAdapter(fragment)

}
