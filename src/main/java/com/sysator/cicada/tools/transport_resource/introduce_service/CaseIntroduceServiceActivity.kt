/*
 * Shows case introducers in a RecyclerView. The list starts with one header item, which initView
 * shows. When the presenter delivers introducers, showSuccessData appends a button row, one detail
 * row per introducer and a closing button row to that same list. It then refreshes the
 * auto-refresh adapter, found inside the wrapper chain, with the whole list. A floating button
 * appears after scrolling and returns the list to the top.
 */
package com.sysator.cicada.tools.transport_resource.introduce_service

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.CaseIntroduceService
import com.sysator.cicada.bean.CaseIntroducerBean
import com.sysator.cicada.setActivityImmersion
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_case_introduce_service.*

class CaseIntroduceServiceActivity : PresenterActivity<CaseIntroduceServiceContract.Presenter>(), CaseIntroduceServiceContract.View {

    // The adapter and showSuccessData share this one instance, and its first entry is always the
    // header item.
    private val adapterList: ArrayList<CaseIntroduceService> by lazy { arrayListOf<CaseIntroduceService>(CaseIntroduceService("头部介绍")) }

    // .adapter yields the wrapping StatusWrapper, not the CaseIntroduceServiceAdapter itself,
    // which is why findAutoRefreshAdapter has to unwrap it.
    private val serviceAdapter: StatusWrapper<CacheViewHolder> by lazy { CaseIntroduceServiceAdapter(this, adapterList).adapter }

    override fun createPresenter(): CaseIntroduceServiceContract.Presenter {
        return CaseIntroduceServicePresenter(this, CaseIntroduceServiceMoudle())
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_case_introduce_service
    }

    override fun initView() {
        iftTitle.text = getString(R.string.case_resource_service)
        iftTitle.setTextColor(ContextCompat.getColor(this, R.color.white))  //字体颜色
        iftFloatingAction.setIcon(0, 18, R.string.icon_return_top)
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.setTextColor(ContextCompat.getColor(this, R.color.white))  //字体颜色

        iftActionLeft.singleClick { onBackPressed() }  //返回上一页
        iftFloatingAction.singleClick { recyclerView.smoothScrollToPosition(0) }  //点击回到顶部

        setActivityImmersion(this)  //设置沉侵式栏

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = serviceAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Uses the adapter position of the first visible child. Anything above 1 means the
                // header and first button row are scrolled away, so position 2 shows the button
                // and position 1 hides it.
                iftFloatingAction.visibility = if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 1) View.VISIBLE else View.GONE
            }
        })
        // Puts the header row on screen before any introducer data arrives.
        findAutoRefreshAdapter().addAll(adapterList)
    }

    override fun showSuccessData(t: ArrayList<CaseIntroducerBean>) {
        adapterList.add(CaseIntroduceService("第一排按钮"))
        // A null list still adds both button rows, with no detail rows between them.
        for (x in t?: arrayListOf()) {
            var xx = ""
            // Joins positions with "、" and no trailing separator, so [a, b] becomes "a、b". Null
            // positions leave an empty string.
            x.position?.forEachIndexed { i, it ->
                xx += if (i == x.position?.lastIndex) "$it" else "$it、"
            }
            adapterList.add(CaseIntroduceService("人物详情", x.head_image, x.name, xx, x.introduce, x.id, x.qr_code))
        }
        adapterList.add(CaseIntroduceService("最后一排按钮"))
        // Passes the full list, including the header that initView already added.
        findAutoRefreshAdapter().refresh(adapterList, null)
    }

    // Unwraps the adapter chain until the AutoRefreshAdapter is reached
    private fun findAutoRefreshAdapter(): AutoRefreshAdapter<*, CaseIntroduceService> {
        var wrapped: RecyclerView.Adapter<*> = serviceAdapter
        // Stops at the first AutoRefreshAdapter or at the first adapter that is not a wrapper. In
        // the second case the cast below fails and the method throws.
        while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
            wrapped = wrapped.wrappedAdapter
        }
        @Suppress("UNCHECKED_CAST")
        return wrapped as? AutoRefreshAdapter<*, CaseIntroduceService>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
    }

    companion object {
        /**
         * The returned intent carries no extras.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, CaseIntroduceServiceActivity::class.java)
        }
    }

}
