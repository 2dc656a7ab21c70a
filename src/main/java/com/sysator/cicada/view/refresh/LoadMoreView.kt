/*
 * Footer view for the refresh library's loader that switches a caption between a loading label and
 * a load-more label based on the state the layout reports. Scroll distance is ignored.
 */
package com.sysator.cicada.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import com.sysator.cicada.R

// 加载更多
class LoadMoreView : FrameLayout, AbsRefreshLayout.LoaderDecor {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    private var txtName: TextView? = null


    override fun onFinishInflate() {
        super.onFinishInflate()
        // The lookup only runs when children were inflated. Otherwise txtName stays null and
        // setState changes nothing.
        if (childCount > 0) {
            txtName = findViewById(R.id.txtName)
        }
    }


    override fun scrollRate(y: Int) {
    }


    // 底部显示的文字，正在加载 或者 加载更多
    override fun setState(state: Int) {
        if (state == AbsRefreshLayout.STATE_REFRESHING)
            txtName?.text = "加载中···"
        else txtName?.text = "加载更多"
    }
}
