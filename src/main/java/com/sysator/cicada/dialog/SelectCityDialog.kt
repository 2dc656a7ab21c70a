/*
 * Shows a dialog for choosing one province and any number of its cities. The presenter's loadCity
 * fetches a list and hands it back through setCity, which runs it through the pinyin indexer,
 * stores it in provinceList or cityList and shows it in cityAdapter. The adapter sits inside
 * statusWrapper, which can swap in an empty-result view. Selection lives in each CityVO's isSelect
 * flag. Confirm passes the selected items to the listener from setResultListener, so that listener
 * and the choose lists must be set before the dialog is shown.
 */
package com.sysator.cicada.dialog

import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.CityReqVO
import com.sysator.cicada.bean.CityVO
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.dialog_select_city.*

class SelectCityDialog : PresenterDialogFragment(), SelectCityContract.View {

    private val presenter: SelectCityPresenter by lazy {
        SelectCityPresenter(this, SelectCityModule())
    }

    private val cityAdapter by lazy { SelectCityAdapter() }

    override fun getLayoutId() = R.layout.dialog_select_city

    // Stays null until setResultListener is called; in that case confirm only dismisses the
    // dialog.
    private var block: ((provinceList: MutableList<CityVO>, cityList: MutableList<CityVO>) -> Unit)? =
        null

    private var provinceList: MutableList<CityVO> = arrayListOf()
    private var cityList: MutableList<CityVO> = arrayListOf()
    // Items chosen earlier, matched to loaded items by code, not by identity, to restore their
    // isSelect flags.
    var chooseProvinceList: List<CityVO> = arrayListOf()
    var chooseCityList: List<CityVO> = arrayListOf()

    // The wrapper is the RecyclerView's adapter, and it places the status views around
    // cityAdapter; it starts on status -3, an empty Space.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            this.setClient(cityAdapter)
            this.addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(mRecyclerView).also {
                    it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                        0,
                        70,
                        R.string.icon_no_search_result
                    )
                    it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
                })
            this.addStatusView(
                -5,
                GlobeStatusViewHolder.globalSingleActionHolder2(mRecyclerView).also {
                    it.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                        0,
                        70,
                        getString(R.string.icon_network_error)
                    )
                    it.containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                        getString(R.string.network_error)
                    it.containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                })
            this.addStatusView(
                -3, CacheViewHolder(
                    Space(activityOrThrowable)
                )
            )
            setCurrentStatus(-3)
        }
    }

    // Shared by setCity, the scroll listener and the side bar, so section lookups work on the same
    // positions the adapter shows.
    val indexer: NewSideBar.PinyinSectionIndexer by lazy { NewSideBar.PinyinSectionIndexer() }

    override fun initView() {
        iftClose.singleClick {
            dismissAllowingStateLoss()
        }

        mTvChooseProvince.singleClick {
            cityAdapter.isProvince = true
            cityAdapter.refresh(provinceList, null)
        }

        mTvChooseCity.singleClick {
            cityAdapter.isProvince = false
            cityAdapter.refresh(cityList, null)
        }

        btnCancel.singleClick {
            dismissAllowingStateLoss()
        }
        mTvClear.singleClick {
            clear()
        }

        cityAdapter.setOnItemClickListener { isProvince, data, pos ->
            if (isProvince) {
                // Province mode is single choice: only the clicked index stays selected.
                provinceList.forEachIndexed { index, cityVO ->
                    cityVO.isSelect = index == pos
                }
                // The old province's cities are dropped at once, so confirming before the new list
                // arrives returns no cities from the previous province.
                cityList.clear()
                mTvChooseProvince.text = data.name
                mTvChooseCity.text = null
                mTvChooseCity.hint = "请选择"
                // Loads the clicked province's cities; setCity then switches the adapter to city
                // mode.
                presenter.loadCity(CityReqVO(data.code, null), false)
            } else {
                // City mode is multi-choice: each click toggles one item, and the label lists all
                // selected names in list order, e.g. "A,B".
                data.apply { isSelect = !isSelect }
                mTvChooseCity.text = cityList.filter { it.isSelect }.joinToString(",") { it.name }
                cityAdapter.notifyDataSetChanged()
            }
        }

        btnConfirm.singleClick {
            // Fresh filtered copies are passed, so the receiver does not hold the dialog's own
            // lists.
            block?.invoke(
                provinceList.filter { it.isSelect }.toMutableList(),
                cityList.filter { it.isSelect }.toMutableList()
            )
            dismissAllowingStateLoss()
        }

        val rv = mRecyclerView
        rv.layoutManager = LinearLayoutManager(activityOrThrowable)
        rv.adapter = statusWrapper
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisibleItemPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val itemCount = rv.adapter?.itemCount ?: 0
                // findFirstVisibleItemPosition gives -1 when nothing is laid out, so the guard
                // keeps invalid positions away from the indexer.
                if (firstVisibleItemPosition >= 0 && itemCount > firstVisibleItemPosition)
                    sideBar.setSelectedIndex(indexer.getSectionForPosition(firstVisibleItemPosition))
            }
        })

        sideBar.setVisibility(View.GONE)
        sideBar.setListener(object : NewSideBar.OnSelectIndexChangedListener {
            override fun onIndexHovered(index: String) {
                val position = indexer.getPositionForSection(index)
                (mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }

            // Near the end of the list, a hovered section may not be able to scroll to the top, so
            // the highlight is reset to the section of the first visible item.
            override fun onIndexSelected(index: String) {
                val lastPos = (mRecyclerView.layoutManager as LinearLayoutManager)
                    .findLastVisibleItemPosition()
                if (lastPos == (mRecyclerView.adapter?.itemCount ?: 0) - 1) {
                    val topPos = (mRecyclerView.layoutManager as LinearLayoutManager)
                        .findFirstVisibleItemPosition()
                    sideBar.setSelectedIndex(indexer.getSectionForPosition(topPos))
                }
            }
        })

        // Syncs the stored lists' flags with the choose lists, so only items with a matching code
        // end up selected.
        provinceList.forEach { item ->
            item.isSelect = false
            chooseProvinceList.filter { it.code == item.code }.forEach {
                item.isSelect = true
            }
        }
        cityList.forEach { item ->
            item.isSelect = false
            chooseCityList.filter { it.code == item.code }.forEach {
                item.isSelect = true
            }
        }
        mTvChooseProvince.text = chooseProvinceList.joinToString(",") { it.name }
        mTvChooseCity.text = chooseCityList.joinToString(",") { it.name }
        // City mode reloads the cities of the first selected province; otherwise the province list
        // is requested.
        if (!cityAdapter.isProvince) {
            presenter.loadCity(CityReqVO(parentCode = provinceList.firstOrNull { it.isSelect }?.code), false)
        } else {
            presenter.loadCity(CityReqVO(), true)
        }
    }

    fun setResultListener(block: (provinceList: MutableList<CityVO>, cityList: MutableList<CityVO>) -> Unit) {
        this.block = block
    }

    override fun unsubscribePresenter() {
        presenter.unSubscribe()
    }

    override fun subscribePresenter() {
        presenter.subscribe()
    }

    // Resets to province mode with nothing selected, without reloading; cityList keeps its items,
    // all unselected.
    fun clear() {
        mTvChooseProvince?.text = null
        mTvChooseCity?.text = null
        mTvChooseCity?.hint = null
        cityAdapter.isProvince = true

        provinceList.filter { it.isSelect }.forEach { it.isSelect = false }
        cityList.filter { it.isSelect }.forEach { it.isSelect = false }

        cityAdapter.refresh(provinceList, null)
    }

    // The list stored and shown is the one the indexer returns, not the raw argument.
    override fun setCity(list: MutableList<CityVO>, isProvince: Boolean) {
        val result = indexer.handleIndexableList(list, 0)
        cityAdapter.isProvince = isProvince
        if (isProvince) {
            provinceList.clear()
            provinceList.addAll(result)
            // Earlier choices are marked again on the new items, because a reload replaces the
            // CityVO objects.
            chooseProvinceList.forEach { chooseVO ->
                provinceList.filter { it.code == chooseVO.code }.forEach {
                    it.isSelect = true
                }
            }
            cityAdapter.refresh(provinceList, null)
        } else {
            cityList.clear()
            cityList.addAll(result)
            chooseCityList.forEach { chooseVO ->
                cityList.filter { it.code == chooseVO.code }.forEach {
                    it.isSelect = true
                }
            }
            cityAdapter.refresh(cityList, null)
            // A new city list starts at the top, not at the old province list's scroll offset.
            mRecyclerView.scrollToPosition(0)
        }

        // Shows the "no search results" view set up under status -2 only when the indexed list is
        // empty.
        statusWrapper.setCurrentStatusIf(-2) { result.isEmpty() }
        // Sections are rebuilt from the latest list, and the side bar, hidden in initView, appears
        // once data has arrived.
        sideBar.setSections(*indexer.getSections())
        sideBar.setVisibility(View.VISIBLE)
    }
}
