/*
 * Activity that shows a titled screen with a back action and one explanatory image, which is
 * loaded from a remote address into mIvImg when the view is set up.
 */
package com.sysator.cicada.case_

import android.content.Context
import android.content.Intent

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.act_case_source.*

class CaseSourceExplainAct : BaseActivity() {

    companion object {
        /**
         * Starts the screen with no extras, so callers need only a Context.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, CaseSourceExplainAct::class.java))
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.act_case_source

    override fun initView() {
        iftTitle.text = "流程说明"
        iftActionLeft.let {
            it.setIcon(0, 18, getString(R.string.icon_left_allow))
            // The left action goes back through onBackPressed, so it behaves like the system back
            // button.
            it.singleClick {
                onBackPressed()
            }
        }

        // Disk caching is switched off for this request, so the image is fetched again whenever it
        // is not in Glide's memory cache.
        Glide.with(this)
            .applyDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)) //跳过硬盘缓存
            .load("https://assets.example/download/liuchengjieshao.png")
            .into(mIvImg)
    }
}
