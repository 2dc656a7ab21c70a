/*
 * Lets the user pick a location from a grouped, indexed list or by typing a search. An empty
 * search box shows LocationListAdapter's groups with a side bar index and a floating group header.
 * Any text hides the side bar and swaps in a status wrapper around a flat result adapter filled by
 * regex matches. Both scroll listeners and the side bar listener share the same adapter and side
 * bar through weak references, and touches pass through a gesture detector before normal dispatch.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.agencyfee.Location
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_location_list.*
import java.lang.ref.WeakReference

class LocationListActivity : PresenterActivity<ILocationPresenter>(), ILocationView {
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_location_list
    }

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun initView() {
        editSearch.hint = "请输入省市名或首字母"
        editSearch.singleClick { it.openInputMethod() }
        editSearch.addTextChangedListener(object : TextWatcherAdapter() {

            override fun afterTextChanged(s: Editable) {
                //判断是否有搜索的情况，以控制侧边栏的显示隐藏
                val searchStr = s.toString().toLowerCase()
                val hasSearch = searchStr.isNotEmpty()
                sideBar.visibility = if (hasSearch) View.GONE else View.VISIBLE
                if (hasSearch) {
                    //需要更新显示资源
                    resultAdapter.refresh(Location.locations.filter {
                        // Regex.matches needs the whole lowercased input to match, so a partial
                        // entry is kept only where a location's pattern allows it.
                        it.regex.matches(searchStr)
                    }, null)
                    // The empty status (-2) is chosen again on every keystroke, from whether the
                    // filtered list is empty.
                    statusAdapter.setCurrentStatusIf(-2) {
                        resultAdapter.isEmpty
                    }
                    // Swapping only when the adapter differs avoids resetting the list on each
                    // keystroke; passing true removes and recycles the views already shown.
                    if (recyclerView.adapter != statusAdapter) {
                        recyclerView.swapAdapter(statusAdapter, true)
                    }
                } else {
                    if (recyclerView.adapter != adapter) {
                        recyclerView.swapAdapter(adapter, true)
                    }
                }
            }
        })

        iftActionRight.text = "取消"
        iftActionRight.singleClick { onBackPressed() }

        // With three spans, hot-city items take one span each and sit three to a row (five hot
        // cities fill rows of 3 and 2), while headers and other cities take the full width.
        val manager = GridLayoutManager(this, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // This relies on LocationListAdapter using layout ids as view types; in search
                // mode the status wrapper's types are checked instead.
                return if (recyclerView.adapter?.getItemViewType(position) == R.layout.item_location_list_hot)
                    1
                else
                    3
            }
        }
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(HotCityItemDecoration())
        recyclerView.addItemDecoration(CityRowDividerDecoration(ContextCompat.getColor(this, R.color.colorWindowBackground)))
        recyclerView.adapter = adapter
        // This holds the grouped adapter, not the view; weak references keep the listeners from
        // holding the adapter and side bar alive.
        val recyclerViewRef = WeakReference(adapter)
        val sideBarRef = WeakReference(sideBar)
        recyclerView.addOnScrollListener(SideBarSelectionScrollListener(recyclerViewRef, sideBarRef))
        // Sections follow the adapter's group keys by index, with the first group shown as an
        // arrow: keys "0","A","B" give "↑","A","B", and the headers below "热门城市","A","B".
        val array = Array(adapter.data.size) {
            when (it)  {
                0 -> "↑"
                else -> adapter.data.keyAt(it)
            }
        }
        // The floating header names the first group, while the side bar keeps the arrow
        val headers = array.copyOf()
        headers[0] = "热门城市"
        recyclerView.addOnScrollListener(FloatingHeaderScrollListener(WeakReference(floatingHeader as TextView), recyclerViewRef, headers))
        sideBar.setListener(SideBarListener(WeakReference(recyclerView), sideBarRef, recyclerViewRef))
        sideBar.setSections(*array)
    }

    val adapter by lazy { LocationListAdapter(this) }

    val resultAdapter by lazy { ResultAdapter() }

    /**
     * Built lazily on the first non-empty search, after initView has set up recyclerView, which
     * the empty holder uses as its parent.
     */
    val statusAdapter by lazy {
        StatusWrapper<CacheViewHolder>().also {
            it.client = resultAdapter
            // -2: empty status
            it.addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_search_result)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无搜索结果"
            })
        }
    }

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, LocationListActivity::class.java)
        }
    }

    override fun createPresenter(): ILocationPresenter {
        return LocationPresenter(this, LocationModule())
    }

    /**
     * Because && short-circuits, super.dispatchTouchEvent runs only when the holder's call returns
     * true; otherwise the event is reported as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionRight) && super.dispatchTouchEvent(ev)
    }
}
