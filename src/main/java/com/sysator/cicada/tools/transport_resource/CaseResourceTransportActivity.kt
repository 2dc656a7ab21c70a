/*
 * Shows a form in a RecyclerView that collects case-resource details and submits them through a
 * presenter. The launching Intent carries a type int and a parcelable introducer list. The type
 * picks one of two field sets and the title, and it also goes to the adapter and the presenter.
 * The list is given a header row and a content row that wraps the field list. Because the adapter
 * is wrapped, the inner AutoRefreshAdapter is found by walking the wrapper chain. When the
 * presenter reports a result, the fields are reset, the rows are re-added and the QR-code result
 * screen opens.
 */
package com.sysator.cicada.tools.transport_resource

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.setActivityImmersion
import com.sysator.cicada.singleClick

class CaseResourceTransportActivity :
    com.sysator.cicada.base.mvp.PresenterActivity<com.sysator.cicada.tools.transport_resource.CaseResourceContract.Presenter>(),
    com.sysator.cicada.tools.transport_resource.CaseResourceContract.View {

    /**
     * A missing extra defaults to 0, which selects the nine-entry list and the cooperation title.
     */
    private val getType: Int by lazy { intent.getIntExtra(type, 0) }

    /**
     * This is null if the extra was never put, and it is handed to the adapter unchanged.
     */
    private val getIntroducerList by lazy { intent.getParcelableArrayListExtra<com.sysator.cicada.bean.CaseIntroduceService>(introducerList) }

    /**
     * Any non-zero type gets the seven-entry list and 0 gets the nine-entry list. Both start with
     * the introducer entry, which has a preset value, and end with a submit entry that has no
     * hint.
     */
    private val list: ArrayList<com.sysator.cicada.bean.CaseResourceKeyValue> by lazy {
        if (getType != 0)
            arrayListOf(
                com.sysator.cicada.bean.CaseResourceKeyValue("介绍人", "王小明", "王小明"),
                com.sysator.cicada.bean.CaseResourceKeyValue("律师姓名", "", "请输入律师姓名"),
                com.sysator.cicada.bean.CaseResourceKeyValue("律所名称", "", "请输入律所名称"),
                com.sysator.cicada.bean.CaseResourceKeyValue("职位", "", "请输入职位"),
                com.sysator.cicada.bean.CaseResourceKeyValue("执业地区", "", "请输入执业地区"),
                com.sysator.cicada.bean.CaseResourceKeyValue("擅长领域", "", "请输入擅长领域，例如：婚姻家事"),
                com.sysator.cicada.bean.CaseResourceKeyValue("提交", "")
            )
        else
            arrayListOf(
                com.sysator.cicada.bean.CaseResourceKeyValue("介绍人", "王小明", "王小明"),
                com.sysator.cicada.bean.CaseResourceKeyValue("律师姓名", "", "请输入律师姓名"),
                com.sysator.cicada.bean.CaseResourceKeyValue("案件地区", "", "请输入案件地区"),
                com.sysator.cicada.bean.CaseResourceKeyValue("案件类型", "", "请输入案件类型"),
                com.sysator.cicada.bean.CaseResourceKeyValue("代理方式", "", "请输入代理方式"),
                com.sysator.cicada.bean.CaseResourceKeyValue("标的额", "", "请输入标的额"),
                com.sysator.cicada.bean.CaseResourceKeyValue("律师费用", "", "请输入律师费用"),
                com.sysator.cicada.bean.CaseResourceKeyValue("案件描述", "", "请输入案件描述"),
                com.sysator.cicada.bean.CaseResourceKeyValue("提交", "")
            )
    }

    /**
     * The content row holds the same list instance, so value changes made on list entries are seen
     * through this row.
     */
    private val adapterList: ArrayList<com.sysator.cicada.bean.CaseResourceKeyValue> by lazy {
        arrayListOf(
            com.sysator.cicada.bean.CaseResourceKeyValue("头部固定数据", ""),
            com.sysator.cicada.bean.CaseResourceKeyValue("内容数据", listContent = list)
        )
    }

    private val gestureDetectorHolder: com.sysator.cicada.GestureDetectorHolder by lazy {
        com.sysator.cicada.GestureDetectorHolder(this)
    }

    /**
     * This is built lazily on first use in initView, from the presenter, the type and the
     * introducer list.
     */
    private val adapter: StatusWrapper<CacheViewHolder> by lazy {
        CaseResourceTransportAdapter(
            this,
            presenter,
            getType,
            getIntroducerList
        ).adapter
    }

    override fun createPresenter(): CaseResourceContract.Presenter =
        CaseResourceTransportPresenter(this, CaseResourceModule(), getType)

    override fun getContentViewLayoutId() = com.sysator.cicada.R.layout.activity_recycler_view_case_resource_transport

    /**
     * The && short-circuits. If the gesture holder returns false, super is never called and the
     * touch is not dispatched to any view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = gestureDetectorHolder.dispatchMotionEvent(
        ev,
        findViewById(com.sysator.cicada.R.id.iftActionLeft)
    ) && super.dispatchTouchEvent(ev)

    /**
     * Clearing first keeps the re-add below from duplicating the two rows.
     */
    override fun responseShowView(caseRBean: com.sysator.cicada.bean.CaseResourceTransportBean) {
        // 清空数据
        autoRefreshAdapter().clear()

        // 设置数据
        adapterList.map { it.listContent?.map { values -> values.value = if (values.name == "介绍人") "王小明" else "" } }

        // The same two row objects are re-added, now holding the reset values.
        autoRefreshAdapter().addAll(adapterList)

        // The result screen gets the same type and the bean returned by the presenter.
        com.sysator.cicada.tools.transport_resource.qrcode_result.CaseResourceResultQrcodeActivity.startNewIntent(
            this,
            getType,
            caseRBean
        )
    }

    override fun initView() {
        val context = this

        findViewById<com.sysator.cicada.view.iconfont.IconFontTextView>(com.sysator.cicada.R.id.iftTitle).apply {
            // The title follows the same non-zero rule as the field list.
            text = getString(if (getType != 0) com.sysator.cicada.R.string.accept_case_resource else com.sysator.cicada.R.string.cooperation_case_resource)
            setTextColor(ContextCompat.getColor(context, com.sysator.cicada.R.color.white))
        }

        val iftActionLeft =
            findViewById<com.sysator.cicada.view.iconfont.IconFontTextView>(com.sysator.cicada.R.id.iftActionLeft)
                .apply {
                    setIcon(0, 14, com.sysator.cicada.R.string.icon_left_allow)
                    setTextColor(ContextCompat.getColor(context, com.sysator.cicada.R.color.white))
                }

        // The back arrow finishes through onBackPressed.
        singleClick(iftActionLeft) { onBackPressed() }

        setActivityImmersion(this)

        findViewById<androidx.recyclerview.widget.RecyclerView>(com.sysator.cicada.R.id.recyclerView).apply {
            this.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            this.adapter = this@CaseResourceTransportActivity.adapter
        }

        // This is the first fill, and responseShowView later reuses these same row objects.
        autoRefreshAdapter().addAll(adapterList)
    }

    // 沿包装链向内查找 AutoRefreshAdapter
    private fun autoRefreshAdapter(): AutoRefreshAdapter<*, com.sysator.cicada.bean.CaseResourceKeyValue> {
        // For example, with two wrappers around an AutoRefreshAdapter, the loop steps inward twice
        // and stops there. It also stops at a non-wrapper or at null.
        var wrapped: RecyclerView.Adapter<*>? = adapter
        while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
            wrapped = wrapped.wrappedAdapter
        }
        // The item type is assumed, not checked. If the chain ends without an AutoRefreshAdapter,
        // this throws.
        @Suppress("UNCHECKED_CAST")
        return wrapped as? AutoRefreshAdapter<*, com.sysator.cicada.bean.CaseResourceKeyValue>
            ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
    }

    companion object {
        // 类型
        private const val type = "0x001"

        private const val introducerList = "0x002"

        /**
         * Both extra keys must match the ones read by getType and getIntroducerList.
         */
        fun newIntent(
            context: Context,
            type: Int,
            adapterList: ArrayList<com.sysator.cicada.bean.CaseIntroduceService>
        ): Intent =
            Intent(
                context,
                CaseResourceTransportActivity::class.java
            ).putExtra(Companion.type, type)
                .putParcelableArrayListExtra(introducerList, adapterList)
    }
}
