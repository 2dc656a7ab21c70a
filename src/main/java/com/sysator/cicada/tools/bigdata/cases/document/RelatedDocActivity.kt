/*
 * Lists the related judgments of one case. The uuid from the launching intent goes to
 * RelatedDocPresenter, and each list delivered to showRelatedDoc goes to the adapter's refresh.
 */
package com.sysator.cicada.tools.bigdata.cases.document

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_related_doc.*

/** 关联文书: the other-instance judgments of a case. */
class RelatedDocActivity : PresenterActivity<RelatedDocContract.Presenter>(), RelatedDocContract.View {
    companion object {
        /**
         * The "uuid" extra written here is the one createPresenter reads.
         */
        fun getIntent(context: Context, uuid: String): Intent =
            Intent(context, RelatedDocActivity::class.java).putExtra("uuid", uuid)
    }

    // It is created with the activity, so it exists before initView attaches it.
    private val adapter = RelatedDocAdapter()

    override fun getContentViewLayoutId() = R.layout.activity_related_doc

    override fun initView() {
        iftActionLeft.setIcon(0, 18, getString(R.string.icon_left_allow))
        iftActionLeft.singleClick { onBackPressed() }
        iftTitle.text = "关联文书"
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    // A missing extra becomes an empty uuid, not null.
    override fun createPresenter(): RelatedDocContract.Presenter =
        RelatedDocPresenter(this, RelatedDocModule(), intent.getStringExtra("uuid").orEmpty())

    override fun showRelatedDoc(result: List<RelatedDoc>) = adapter.refresh(result, null)
}
