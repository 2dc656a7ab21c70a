/*
 * Shows a list of daily logs, passed in through the intent, inside a bottom sheet that slides up
 * over the screen. The lazily built grouped adapter treats each DailyLog as a group: a header
 * shows the project name, and there is one child row per log entry. A StatusWrapper wraps that
 * adapter and swaps in an empty-state view when there are no logs. initView puts the wrapper on
 * the RecyclerView, animates the sheet in, and finishes the activity either after sliding the
 * sheet out or once the sheet is dragged to hidden. Callers build the launching intent with open.
 */
package com.sysator.cicada.tools.log

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_log_list.*
import kotlinx.android.synthetic.main.header_log_list.view.*
import kotlinx.android.synthetic.main.item_log_list.view.*

class LogListActivity : BaseActivity() {

    // Read once, on first access. A missing extra gives an empty list, which later selects the
    // empty-state view.
    internal val dailyLogs : ArrayList<DailyLog> by lazy {
        intent.getParcelableArrayListExtra<DailyLog>(EXTRA_LOGS) ?: ArrayList()
    }

    // Group and child counts come straight from dailyLogs. Group positions therefore index
    // dailyLogs, and child positions index that group's logs.
    private val adapter : GroupedRecyclerViewAdapter by lazy {

        object : GroupedRecyclerViewAdapter(this){

            override fun getGroupCount(): Int {
                return dailyLogs.size
            }

            override fun getChildrenCount(groupPosition: Int): Int {
                return dailyLogs[groupPosition].logs.size
            }

            override fun hasHeader(groupPosition: Int): Boolean {
                return true
            }

            override fun hasFooter(groupPosition: Int): Boolean {
                return false
            }

            override fun getHeaderLayout(viewType: Int): Int {
                return R.layout.header_log_list
            }

            override fun getFooterLayout(viewType: Int): Int {
                return 0
            }

            override fun getChildLayout(viewType: Int): Int {
                return R.layout.item_log_list
            }

            /**
             * Each holder that passes the check gets bold txtName text and a click listener. The
             * listener works out its positions at click time from adapterPosition, not when the
             * holder is created, so it still matches the row after the holder is rebound.
             */
            override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
                (holder.takeUnless { viewType == R.layout.abc_cascading_menu_item_layout })
                        ?.apply {
                            containerView.txtName.paint?.isFakeBoldText = true

                            containerView.txtName.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View) {
                                    getGroupPositionForPosition(adapterPosition).let {
                                        //群组position
                                        val groupPosition = it

                                        getChildPositionForPosition(groupPosition, adapterPosition).let {
                                            //子项position
                                            val childPosition = it

                                            //子项总数
                                            val childCount = getChildrenCount(groupPosition)

                                            // Only a position that maps to a real child row opens
                                            // the project detail for that group's project; any
                                            // other value fails the range check and the click does
                                            // nothing. For example, with 3 logs in the group,
                                            // childPosition must be 0, 1 or 2.
                                            if(childPosition in (0 until childCount)) {

                                                startActivityWithTransition(
                                                    ProjectDetailActivity.open(this@LogListActivity,
                                                    dailyLogs[groupPosition].projectId,
                                                    dailyLogs[groupPosition].projectName))
                                            }

                                        }
                                    }

                                }

                            })

                        }

            }

            override fun onBindHeaderViewHolder(
                holder: CacheViewHolder,
                groupPosition: Int
            ) {
                holder.containerView.txtName.text = dailyLogs[groupPosition].projectName
                // Only the first group's decoration view is activated, which sets it apart from
                // the other groups.
                holder.containerView.viewDecoration.isActivated = groupPosition == 0
            }

            override fun onBindFooterViewHolder(
                holder: CacheViewHolder,
                groupPosition: Int
            ) {

            }

            override fun onBindChildViewHolder(
                holder: CacheViewHolder,
                groupPosition: Int,
                childPosition: Int
            ) {
                dailyLogs[groupPosition].logs[childPosition].apply {
                    holder.containerView.txtTime.text = generateTime
                    holder.containerView.txtContent.text = content
                }
            }
        }

    }

    // Built on first use in initView, after the content layout exists, because the empty holder is
    // created against recyclerView. The empty view is registered as status -2, with an icon and a
    // no-work-records message.
    private val statusWrapper : StatusWrapper<CacheViewHolder> by lazy{
        StatusWrapper<CacheViewHolder>().also {
            it.setClient(adapter)
            GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
                .apply{
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_record)
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无工作记录"
                }
                .let { holder ->
                    it.addStatusView(-2, holder)
                }
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_log_list
    }

    override fun initView() {
        // A tap outside the sheet slides it down by its own height over 200 ms. finish runs only
        // in the end action, so the slide-out is seen before the activity closes.
        windowOutSide.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                ViewCompat.animate(bottomSheetView)
                    .withEndAction {
                        finish()
                    }
                    .translationY(bottomSheetView.height.toFloat())
                    .setDuration(200)
                    .start()
            }

        })

        // The close icon uses the same slide-out-then-finish animation as the outside tap.
        iftClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                ViewCompat.animate(bottomSheetView)
                        .withEndAction {
                            finish()
                        }
                        .translationY(bottomSheetView.height.toFloat())
                        .setDuration(200)
                        .start()
            }

        })

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@LogListActivity)
            adapter = statusWrapper
        }

        // Switches to the empty-state view registered as -2 only when dailyLogs is empty.
        statusWrapper.setCurrentStatusIf(-2){
            dailyLogs.isEmpty()
        }

        bottomSheetView.apply{
            // Posted so the sheet has been measured first, since its height is 0 before layout.
            // The sheet starts one full height below its place and animates up to translationY 0.
            post {
                translationY = this.height.toFloat()
                ViewCompat.animate(this)
                    .translationY(0f)
                    .setDuration(200)
                    .start()
            }
        }

        val behavior = BottomSheetBehavior.from(bottomSheetView)
        //禁止中间状态
        behavior.skipCollapsed = true
        // Posted so the expanded state is applied after the list has been laid out, not right
        // away.
        recyclerView.post{
            //显示全屏
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        behavior.setBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback(){
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dragging the sheet all the way down finishes the activity with its exit
                // transition.
                if( newState == BottomSheetBehavior.STATE_HIDDEN){
                    finishAfterTransition()
                }
            }
        })
    }

    companion object {

        private const val  EXTRA_LOGS = "logs"

       /**
        * The logs travel as a Parcelable array list under EXTRA_LOGS, and dailyLogs reads them
        * back from there.
        */
       fun open(context : Context, logs : ArrayList<DailyLog>) : Intent {
           return Intent(context, LogListActivity::class.java)
                   .putExtra(EXTRA_LOGS, logs)
       }
    }
}
