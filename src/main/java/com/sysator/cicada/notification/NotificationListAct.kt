/*
 * Hosts a NotificationListFragment under a custom title bar. initView sets up the left back icon,
 * hides the second action and shows a "more" icon in the first action. It then adds the fragment
 * and casts it to View.OnClickListener, so that clicks on both the title bar and the first action
 * go to the fragment. The screen's layout comes from getContentViewLayoutId.
 */
package com.sysator.cicada.notification

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.view.iconfont.IconFontTextView

class NotificationListAct : BaseActivity(){
    /**
     * initView in sub class
     */
    override fun initView() {
        //left action
        val leftAction = findViewById<IconFontTextView>(R.id.iftActionLeft)
        leftAction.setIcon(0, 14, getString(R.string.icon_left_allow))
        leftAction.setOnClickListener({ onBackPressed() })
        //second action
        findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.GONE
        //first action
        findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionFirst).setIcon(
                0, 16, resources.getString(R.string.icon_more)
        )
        findViewById<IconFontTextView>(R.id.iftActionFirst).setTextColor(
            ContextCompat.getColor(this,R.color.cooperate_color_text_weak)
        )
        // commit() is asynchronous, but only the instance reference is needed for the listeners
        // below, so they can be wired before the fragment attaches.
        val list = NotificationListFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, list)
                .commit()
        // This cast throws ClassCastException if NotificationListFragment does not implement
        // View.OnClickListener.
        val click = list as View.OnClickListener
        // A nonzero icon resource is passed here, so the dropdown arrow is shown; no search hint
        // is given.
        setupTitleView("未读通知", R.string.icon_title_dropdown, click, null)
        findViewById<IconFontTextView>(R.id.iftActionFirst).setOnClickListener(click)
    }

    /**
     * common title bar settings:
     * 1> only title
     * 2> show dropdown icon OR not
     */
    private fun setupTitleView(title: String?, drawableRes: Int, clickListener: View.OnClickListener?, searchHint: String?) {
        // With a null title, the title view keeps its layout state and gets no click listener.
        if (title == null) { return }
        findViewById<LinearLayout>(R.id.titleView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtTitle).text = title
        findViewById<LinearLayout>(R.id.titleView).setOnClickListener(clickListener)
        // Only whether drawableRes is zero matters here; its value is not applied, so any nonzero
        // resource shows the same dropdown icon.
        findViewById<IconFontTextView>(R.id.iftDropDown).visibility = if (drawableRes == 0) View.GONE else View.VISIBLE
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.act_notification
    }
}
