/*
 * A fragment that shows a fixed list of ProjectBean in ProjectListAdapter. newInstance stores the
 * list in the arguments, and onCreateView reads it back and maps each bean to a ProjectRecordBean
 * once. Nothing refreshes the list after that.
 */
package com.sysator.cicada.cooperate.activity.projecttab.special

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListAdapter
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.cooperate.net.ProjectTypeRepo

/** Tab of cooperate projects not upgraded yet: a read-only list of the projects passed in. */
class NoUpgradeProjectListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = ProjectListAdapter().apply {
                // Missing arguments or list give an empty list, not a crash.
                val list = arguments?.getParcelableArrayList<ProjectBean>(LIST) ?: arrayListOf()
                refresh(list.map {
                    // The scope string is kept as projectType and also mapped to its int code
                    // through ProjectTypeRepo. A null scope name becomes "".
                    ProjectRecordBean(projectId = it.id, projectName = it.name, projectType = it.projectScope,
                        projectScopeName = it.projectScopeName.orEmpty(), projectScopeType = ProjectTypeRepo.mapScopeToInt(it.projectScope))
                })
            }
        }

    companion object {
        private const val LIST = "list"

        /**
         * The list travels in the arguments bundle, so it survives the fragment being recreated.
         */
        fun newInstance(list: ArrayList<ProjectBean>) = NoUpgradeProjectListFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(LIST, list) }
        }
    }
}
