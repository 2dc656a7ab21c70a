/*
 * Shows the bundled operation manual PDF from the app assets in a full-screen viewer, with a back
 * button in the title bar.
 */
package com.sysator.cicada.tools.operateguide

import android.content.Context
import android.content.Intent

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_operate_guide.*

class OperateGuideActivity:BaseActivity(){
    companion object {
        fun createIntent(context: Context) = Intent(context, OperateGuideActivity::class.java)
    }
    override fun getContentViewLayoutId()= R.layout.activity_operate_guide
    override fun initView(){
        iftTitle.text = "操作手册"
        iftActionLeft.apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        // Loading starts on the first page with swipe and double tap enabled. The asset name must
        // match a file packaged in assets.
        pdfViewer.fromAsset("czsc.pdf").enableSwipe(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .load()
    }
}
