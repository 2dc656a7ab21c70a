package com.sysator.cicada.project.perfect

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter

/** Builds the form adapter of [fragment] (used with `by lazy`). */
class ProjectAdapterInitializer(val fragment: PerfectProjectFragment) : () -> GroupedRecyclerViewAdapter {
    override fun invoke(): GroupedRecyclerViewAdapter = PerfectProjectFragmentAdapter(fragment, fragment.requireContext())
}

/** The header helpers reach the fragment through the adapter. */
typealias ProjectHeaderListener = PerfectProjectFragmentAdapter

val PerfectProjectFragmentAdapter.adapterInit get() = ProjectAdapterInitializer(fragment)

/** Once the approval setting is known the form itself is shown, never the error view. */
object UseApprovalCondition : (CacheViewHolder) -> Boolean {
    override fun invoke(holder: CacheViewHolder) = false
}
