/*
 * Lets the user rename a calendar book passed in the launch Intent and pick one of nine colors,
 * then submits the edited book through the presenter. initView fills the color list, preselects a
 * position, and wires the back icon and the save button. The save handler writes the name and
 * color into the book and calls editCalender. When the presenter reports success,
 * responseEditCalender returns RESULT_OK with a flag and closes the screen. Every touch event
 * first passes through a gesture helper.
 */
package com.sysator.cicada.todo.calendar.filter.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.todo.calendar.filter.CalendarBook
import com.sysator.cicada.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_share_calendar.*

/**
 * 日历分享
 */
class ShareCalendarActivity:PresenterActivity<ShareCalendarContract.Presenter>(),ShareCalendarContract.View {
    //日历
    private val calendarBook:CalendarBook? by lazy { intent.getParcelableExtra<CalendarBook>(KEY_CALENDAR_BOOK) }
    private val groupPosition:Int by lazy { intent.getIntExtra(KEY_GROUP_POSITION,0) }
    private val childPosition:Int by lazy { intent.getIntExtra(KEY_CHILD_POSITION,0) }
    //手势控制
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    //颜色
    private val colors by lazy {
        // Order matters: each entry's index is its adapter position, which the save step turns
        // into the stored color number.
        arrayListOf(
            R.color.color1_927dff,
            R.color.color2_3195e9,
            R.color.color3_26bed1,
            R.color.color4_24b796,
            R.color.color5_ecc15b,
            R.color.color6_3fc22e,
            R.color.color7_ffa64f,
            R.color.color8_ff7da5,
            R.color.color9_ff7d7d
        )
    }
    private val adapter by lazy { CalendarColorAdapter(this) }
    /*
    * 拦截触摸事件
    * */
    override fun dispatchTouchEvent(ev: MotionEvent):Boolean{
        // Views receive the event only when the helper returns true. Otherwise super is skipped by
        // short-circuit and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev,iftActionLeft)&&super.dispatchTouchEvent(ev)
    }
    override fun getContentViewLayoutId()=R.layout.activity_share_calendar
    override fun createPresenter():ShareCalendarContract.Presenter=ShareCalendarPresenter(this,ShareCalendarModule())
    override fun initView(){
        iftTitle.text=getString(R.string.calendar_share)
        with(iftActionLeft){
            setIcon(
                0,
                14,
                R.string.icon_left_allow
            )
            singleClick {
                onBackPressed()
            }
        }
        //初始化日历颜色
        rvCalendarColor.layoutManager=LinearLayoutManager(this,LinearLayout.HORIZONTAL,false)
        rvCalendarColor.adapter=adapter
        adapter.refresh(colors,null)
        // This is set after refresh and followed by notifyDataSetChanged so the preselected icon
        // is drawn. A null book or color leaves -1, meaning no selection.
        adapter.checkedPosition=calendarBook?.color?:-1
        adapter.notifyDataSetChanged()
        //保存提交
        btnConfig.singleClick{
            // Saving is blocked until some swatch is chosen, since -1 would produce an invalid
            // color number.
            if(adapter.checkedPosition==-1){
               ToastUtils.showToast("请选择日历颜色")
               return@singleClick
            }
            // If the book is null, nothing is sent and no message is shown.
            calendarBook?.apply {
                calendarName=txtCalendarNameValue.text.toString()
                // The position is inverted into the stored number: position 0 gives 9, and
                // position 8 gives 1.
                calendarColor=9-adapter.checkedPosition
                presenter.editCalender(this)
            }
        }
        //初始化配置
        txtCalendarNameValue.text=calendarBook!!.calendarName
    }
    /*********************************[View implement functions]********************************/
    //保存成功
    override fun responseEditCalender(){
        // The true flag under KEY_EDIT_SHARE_CALENDAR lets the caller tell a saved edit apart from
        // a plain back press.
        var intent = Intent()
        intent.putExtra(KEY_EDIT_SHARE_CALENDAR,true)
        setResult(Activity.RESULT_OK,intent)
        onBackPressed()
    }
    companion object {
        //启动数据
        private const val KEY_CALENDAR_BOOK="calebdarBook"
        private const val KEY_GROUP_POSITION="group_position"
        private const val KEY_CHILD_POSITION="child_position"
        const val KEY_EDIT_SHARE_CALENDAR="edit_share_calenadr"
        /*
* 启动日历分享页面
* */
        fun newInstance(context:Context,calendarBook:CalendarBook,groupPosition:Int=0,childPosition:Int=0):Intent{
            val intent= Intent(context,ShareCalendarActivity::class.java)
            intent.putExtra(KEY_CALENDAR_BOOK,calendarBook)
            intent.putExtra(KEY_GROUP_POSITION,groupPosition)
            intent.putExtra(KEY_CHILD_POSITION,childPosition)
            return intent
        }
    }
}
