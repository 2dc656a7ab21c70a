/*
 * Shows a list of custom name/value pairs and lets the host add, edit, delete, validate and read
 * them back. The inner adapter is itself the list of pairs, so readCustomFieldResult,
 * isCustomFieldValid and the count all read the same rows the screen shows. In edit mode,
 * newInstance stores CustomField objects in the arguments, and initView turns them into pairs once
 * the view exists. Tapping a row opens EditCustomFieldDialog, whose result replaces that row in
 * place, while the delete icon first reports the row index through deleteCallBack and then removes
 * the row.
 */
package com.sysator.cicada.cooperate.activity.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.cooperate.entity.CustomField
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.DrawIconFontTextView

class ProjectCustomFieldFragment : BaseFragment() {

    private val adapter: CustomFieldAdapter by lazy { CustomFieldAdapter() }
    /**
     * Called with the row's adapter position just before that row is removed, so the index still
     * matches the list as it was.
     */
    var deleteCallBack: ((Int) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.fragment_coop_add_custom_field

    override fun initView() {
        val customFieldRecyclerView: RecyclerView = requireView().findViewById(R.id.rvCustomField)
        customFieldRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        customFieldRecyclerView.adapter = adapter

        // Missing arguments give null, which is treated like false, and a null list in edit mode
        // leaves the adapter empty.
        val isEdit = arguments?.getBoolean(IS_EDIT)
        if (isEdit == true) {
            val customFields = arguments?.getParcelableArrayList<CustomField>(CUSTOM_FIELDS)
            customFields?.let {
                // Each CustomField becomes a name-to-value pair, kept in the order received.
                adapter.refresh(it.map { customField -> Pair(customField.name, customField.value) }.toCollection(arrayListOf()), null)
            }
        }
    }

    fun addCustomField(it: Pair<String, String>) {
        adapter.add(it)
        // With two rows, adding a third gives size 3 and the range 0 to 2, which rebinds rows 0
        // and 1, so the row that used to be last shows its divider again.
        adapter.notifyItemRangeChanged(0, adapter.size - 1)
    }

    /**
     * Returns false at the first pair whose name or value is empty or whitespace only, and returns
     * true for an empty list.
     */
    fun isCustomFieldValid(): Boolean {
        var allValid = true
        for (item in adapter) {
            if (item.first.isBlank() || item.second.isBlank()) {
                allValid = false
                break
            }
        }
        return allValid
    }

    fun readCustomFieldResult(): List<Pair<String, String>> {
        // The adapter is returned directly, so later edits to the list also show up in this
        // result.
        return adapter
    }

    /**
     * JvmName keeps this property's getter from clashing with getCustomFieldCount on the JVM.
     */
    val customFieldCount: Int @JvmName("customFieldCountProp") get() = getCustomFieldCount()
    fun getCustomFieldCount() = adapter.size

    companion object {
        private const val IS_EDIT = "is_edit"
        private const val CUSTOM_FIELDS = "custom_fields"

        fun newInstance(isEdit: Boolean = false, customFields: ArrayList<CustomField>? = null): ProjectCustomFieldFragment {
            val bundle = Bundle()
            bundle.putBoolean(IS_EDIT, isEdit)
            bundle.putParcelableArrayList(CUSTOM_FIELDS, customFields)
            val customFieldFragment = ProjectCustomFieldFragment()
            customFieldFragment.arguments = bundle
            return customFieldFragment
        }
    }

    internal inner class CustomFieldAdapter : AutoRefreshAdapter<CacheViewHolder, Pair<String, String>>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder = CacheViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_project_create_custom_field, parent, false))

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val customField = get(position)

            // Only the last row hides its divider.
            if (holder.adapterPosition == size - 1) {
                holder.containerView.findViewById<View>(R.id.divider).visibility = View.GONE
            } else {
                holder.containerView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            }

            holder.containerView.findViewById<TextView>(R.id.tvCustomFieldKey).text = customField.first
            holder.containerView.findViewById<TextView>(R.id.tvCustomFieldValue).text = customField.second

            val ivDelete = holder.containerView.findViewById<DrawIconFontTextView>(R.id.iftDelete)
            // The position is read at click time, not bind time, because earlier deletions shift
            // the rows.
            ivDelete.singleClick {
                deleteCallBack?.run { invoke(holder.adapterPosition) }
                removeAt(holder.adapterPosition)
                notifyItemRangeChanged(0, adapter.size - 1)
            }

            holder.itemView.singleClick {
                EditCustomFieldDialog.newInstance(true, get(holder.adapterPosition).first, get(holder.adapterPosition).second)
                        .apply {
                            // The edited pair replaces the old one at the same position: the row
                            // is removed and the new pair is inserted at that index.
                            editListener = {
                                val position = holder.adapterPosition
                                removeAt(position).run {
                                    add(position, it)
                                    notifyItemRangeChanged(0, adapter.size - 1)
                                }
                            }
                        }
                        .show(childFragmentManager, EditCustomFieldDialog::class.java.simpleName)
            }
        }
    }
}
