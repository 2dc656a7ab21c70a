/*
 * Shows the details of one timing record. newIntent stores the record id in the launching Intent,
 * and createPresenter passes that id to the presenter. The presenter's result comes back through
 * getTimeDitail, which hands it to the list adapter.
 */
package com.sysator.cicada.time.details

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_time_details.*

class TimeDetailsActivity : PresenterActivity<TimeDetailsContract.Presenter>(), TimeDetailsContract.View {

    companion object {
        private const val KEY_TIME_ID = "time_id"
        /**
         * Callers should start the screen through this, so the id sits under the same key that
         * createPresenter reads back.
         */
        fun newIntent(context: Context, timeId: String): Intent {
            return Intent(context, TimeDetailsActivity::class.java).putExtra(KEY_TIME_ID, timeId)
        }
    }

    private val adapter by lazy { TimeDetailsAdapter(this) }
    override fun createPresenter(): TimeDetailsContract.Presenter {
        // getStringExtra yields null when the Intent carries no id under this key.
        return TimeDetailsPresenter(this, TimeDetailsModule(), intent.getStringExtra(KEY_TIME_ID))
    }

    override fun getContentViewLayoutId() = R.layout.activity_time_details

    override fun initView() {
        iftTitle.text = "计时详情"
        iftActionLeft.setIcon(0, 16, R.string.icon_left_allow)
        iftActionLeft.singleClick { onBackPressed() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun getTimeDitail(timeDetailsBean: TimeDetailsBean) {
        // Every row reads from this one bean, so the bean is replaced and the whole list is
        // refreshed rather than single items.
        adapter.timeDetailsBean = timeDetailsBean
        adapter.notifyDataSetChanged()
    }

    override fun showStatus(status: Int, force: Boolean) {
        //placeholder do nothing
    }

}
