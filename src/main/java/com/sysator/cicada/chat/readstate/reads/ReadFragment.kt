/*
 * Shows a list of ReadBean entries from the fragment's arguments in a RecyclerView. The list's
 * adapter is wrapped by a StatusWrapper that can swap in placeholder views. newInstance stores the
 * list in a Bundle, and datas reads it back on first use. initView attaches the wrapper, loads the
 * data into the adapter, and then switches to the empty view when there is nothing to show.
 */
package com.sysator.cicada.chat.readstate.reads

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment

class ReadFragment : BaseFragment() {

    override fun getLayoutId(): Int
        = R.layout.fragment_read_list

    companion object {

        const val LIST_TYPE = "list_type"

        fun newInstance(datas: ArrayList<ReadBean>) =
                ReadFragment().apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList(LIST_TYPE, datas)
                    }
                }
    }

    private val datas: ArrayList<ReadBean> by lazy {
        // With no arguments or no list under LIST_TYPE, this falls back to an empty list, so
        // initView ends up showing the empty-state holder.
        arguments?.getParcelableArrayList(LIST_TYPE) ?: ArrayList()
    }

    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, ReadBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(
                        layoutInflater.inflate(R.layout.item_read_list, parent, false)
                )
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val bean = get(position)
                holder.containerView.findViewById<TextView>(R.id.txtName).text = bean.name
                holder.containerView.findViewById<TextView>(R.id.txtPhone).text = bean.phone

                // The last item hides its bottom divider
                if (position == lastIndex) {
                    holder.containerView.findViewById<View>(R.id.view_bottom).visibility = View.GONE
                } else {
                    holder.containerView.findViewById<View>(R.id.view_bottom).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * This lazy block uses activity!! and view!!, so it must first be touched after the fragment's
     * view exists; initView is where that first access happens.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)

            // Registers status -3 with a bare Space view; the setCurrentStatus(-3) below makes it
            // the wrapper's starting status.
            addStatusView(
                    -3,
                    CacheViewHolder(
                            Space(
                                    activity!!
                            )
                    )
            )

            val recyclerView: RecyclerView = view!!.findViewById(R.id.recyclerView)
            // Status -5 gets the network-error holder and -2 the empty holder, both built against
            // the list's own RecyclerView.
            addStatusView(
                    -5,
                    GlobeStatusViewHolder.globalNetworkError(recyclerView)
            )
            addStatusView(
                    -2,
                    GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
            )

            setCurrentStatus(-3)
        }
    }

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = statusWrapper
        }

        // The adapter is filled before the status check below, because that check asks the adapter
        // whether it is empty.
        adapter.refresh(datas, null)

        // The status changes to the -2 empty holder only if the adapter holds no items; otherwise
        // the starting status -3 is left as it is.
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }

    }

}
