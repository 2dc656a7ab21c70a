/*
 * Announcement list screen. The presenter delivers the announcements to responseLawFirmNoticeList,
 * which copies them into notices and redraws the adapter built in initView. That adapter reads
 * notices directly, so any change to the list must be followed by a notify call.
 */
package com.sysator.cicada.tools.lawfirmnotice.list

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.lawfirmnotice.LawFirmNoticeBean
import com.sysator.cicada.view.iconfont.IconFontTextView

/** 律所公告: the announcements currently valid, newest as the server orders them. */
class LawFirmNoticeListActivity : PresenterActivity<LawFirmNoticeListContract.Presenter>(), LawFirmNoticeListContract.View {

    companion object {
        fun newInstance(context: Context) = Intent(context, LawFirmNoticeListActivity::class.java)
    }

    /**
     * Shared with the adapter and empty at first, so the list shows nothing until the first
     * response.
     */
    private val notices = ArrayList<LawFirmNoticeBean>()

    override fun getContentViewLayoutId() = R.layout.activity_law_firm_notice_list

    override fun createPresenter(): LawFirmNoticeListContract.Presenter =
        LawFirmNoticeListPresenter(this, LawFirmNoticeListModule())

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "律所公告"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick { onBackPressed() }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<CacheViewHolder>() {
                // Each row uses the platform's two-line item layout: text1 holds the title and
                // text2 the details.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CacheViewHolder(
                    LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

                override fun getItemCount() = notices.size

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    val notice = notices[position]
                    holder.itemView.findViewById<TextView>(android.R.id.text1).text = notice.title
                    // Null fields are dropped. A notice without a department shows its time and
                    // content on two lines, and with all three null text2 is empty.
                    holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                        listOfNotNull(notice.publicDepartment, notice.publicTime, notice.content).joinToString("\n")
                }
            }
        }
    }

    override fun responseLawFirmNoticeList(noticeList: ArrayList<LawFirmNoticeBean>) {
        // Clearing first replaces the rows instead of appending, so a repeated response adds no
        // duplicates.
        notices.clear()
        notices.addAll(noticeList)
        // The whole list redraws; the safe call skips this when no adapter is set.
        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }
}
