/*
 * After every edit, it copies the project name text, trimmed of surrounding whitespace, into the
 * fragment's projectInfo, so the bean always holds the latest typed name.
 */
package com.sysator.cicada.project.perfect

import android.text.Editable
import android.text.Spanned

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.adapter.TextWatcherAdapter

class ProjectNameWatcher(
    private val holder: CacheViewHolder,
    private val spanned: Spanned,
    private val listener: ProjectHeaderListener
) :
    TextWatcherAdapter() {
    override fun afterTextChanged(editable: Editable) {
        listener.adapterInit.fragment.projectInfo.projectName = editable.toString().trim()
    }
}
