/*
 * Fetches the read status of one chat message. It splits the entries into read and unread and
 * shows each group in its own view pager tab, with the count in the tab title.
 */
package com.sysator.cicada.chat.readstate

import android.content.Context
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.BaseFragmentPagerAdapter
import com.sysator.cicada.base.exception.ExceptionHandler
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.chat.chatbean.ChatService
import com.sysator.cicada.chat.readstate.reads.ReadBean
import com.sysator.cicada.chat.readstate.reads.ReadFragment
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * Who has read a chat message: two tabs, read and unread, each a [ReadFragment] list.
 */
class ReadActivity : BaseActivity(), BaseView {

    companion object {
        private const val MESSAGE_ID = "message_id"

        /**
         * The message id travels as the message_id extra. The caller passes the returned intent to
         * startActivity.
         */
        fun getIntent(context: Context, messageId: String): Intent =
            Intent(context, ReadActivity::class.java).putExtra(MESSAGE_ID, messageId)
    }

    override fun getContentViewLayoutId() = R.layout.activity_read

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow), true, false)
            setOnClickListener { onBackPressed() }
        }
        // The request runs from initView, and a missing message id is sent as an empty string. The
        // pager stays empty until onNext delivers the list.
        ServiceFactory.create(ChatService::class.java)
            .getAllReadStatus(intent.getStringExtra(MESSAGE_ID) ?: "")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriberAdapter<ArrayList<ReadBean>>(this) {
                override fun onNext(list: ArrayList<ReadBean>) = showReads(list)
            })
    }

    private fun showReads(list: ArrayList<ReadBean>) {
        // partition keeps the server order within each side. For example, 5 entries with 3 read
        // give the tabs "已读(3)" and "未读(2)".
        val (read, unread) = list.partition { it.isRead }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The Lists from partition are copied into ArrayLists for ReadFragment.newInstance. Titles
        // and fragments line up by index.
        viewPager.adapter = BaseFragmentPagerAdapter(
            supportFragmentManager,
            arrayOf("已读(${read.size})", "未读(${unread.size})"),
            listOf(ReadFragment.newInstance(ArrayList(read)), ReadFragment.newInstance(ArrayList(unread)))
        )
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    /**
     * A null throwable is ignored. Any other throwable goes to ExceptionHandler with this
     * activity.
     */
    override fun showError(e: Throwable?) {
        if (e != null) ExceptionHandler.handle(this, e)
    }
}
