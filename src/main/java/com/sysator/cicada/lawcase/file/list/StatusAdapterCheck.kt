/*
 * Predicate that decides whether a status change may go ahead. It unwraps the status adapter chain
 * down to the data adapter, then answers true when that adapter is empty or the change is forced.
 */
package com.sysator.cicada.lawcase.file.list

import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper

/**
 * 状态适配器检查
 */
class StatusAdapterCheck(
        private val wrapper: StatusWrapper<*>,
        private val fragment: FileListFragment,
        private val status: Int,
        private val force: Boolean
) : (CacheViewHolder) -> Boolean {
    override fun invoke(it: CacheViewHolder): Boolean {
        var adapter: RecyclerView.Adapter<*> = wrapper as RecyclerView.Adapter<*>
        // 逐层解开包装，找到数据适配器
        while (adapter is AbsAdapterWrapper && adapter !is AutoRefreshAdapter<*, *>) {
            adapter = adapter.wrappedAdapter
        }
        // 适配器为空，直接抛出异常
        val refreshAdapter = adapter as? AutoRefreshAdapter<*, *>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
        // 数据为空或强制时才进行状态切换
        return refreshAdapter.isEmpty() || force
    }
}
