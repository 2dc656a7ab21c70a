/*
 * Shows one step of the panel-project guide, using a layout resource chosen by the caller, and
 * reports through the activity result which control ended it. Going back or tapping the next-step
 * view sets FIRST_CLICK; when clickNum is 2, a skip view also sets SECOND_CLICK before finishing.
 * For the fourth-step layout, two icon text views get their labels, icons and shadowed rounded
 * backgrounds at runtime. Callers read these flags by starting it for a result.
 */
package com.sysator.cicada.newfunction.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.matchWaterDropScreen
import com.sysator.cicada.setActivityImmersion
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 *  引导页 - 面板项目
 *
 */
class ProjectGuideActivity : Activity() {

    companion object {
        private const val KEY_LEFT = "offsetX"
        private const val KEY_TOP = "offsetY"
        private const val KEY_LAYOUT = "layoutInt"
        private const val CLICK_NUM = "clickNum"

        const val FIRST_CLICK = "firstClick"
        const val SECOND_CLICK = "secondClick"

        fun newIntent(context: Context, offsetX: Int = 0, offsetY: Int = 0,
                      @LayoutRes layoutInt: Int, clickNum: Int? = 1): Intent {
            val intent = Intent(context, ProjectGuideActivity::class.java)
            intent.putExtra(KEY_LEFT, offsetX)
            intent.putExtra(KEY_TOP, offsetY)
            intent.putExtra(KEY_LAYOUT, layoutInt)
            // A null clickNum is stored as null, and clickNum reads it back as 0, so the skip view
            // stays unwired.
            intent.putExtra(CLICK_NUM, clickNum)
            return intent
        }
    }

    val offsetX by lazy { intent.getIntExtra(KEY_LEFT, 0) }
    val offsetY by lazy { intent.getIntExtra(KEY_TOP, 0) }
    @get:LayoutRes
    val layoutResourceId by lazy { intent.getIntExtra(KEY_LAYOUT, 0) }
    val clickNum by lazy { intent.getIntExtra(CLICK_NUM, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        //防止出现水滴屏
        matchWaterDropScreen(this)
        super.onCreate(savedInstanceState)

        // initView expects this layout to contain tvNextStep, and also tvJump when clickNum is 2.
        setContentView(layoutResourceId)

        initView()
    }

    fun initView() {
        val tvNextStep = findViewById<View>(R.id.tvNextStep)
        tvNextStep.singleClick {
            onBackPressed()
        }

        if (clickNum == 2) {
            val tvJump = findViewById<View>(R.id.tvJump)
            tvJump.singleClick {
                setResult(RESULT_OK, Intent().putExtra(SECOND_CLICK, true))
                finish()
            }
        }

        // 第四步的引导布局
        if(R.layout.dialog_project_btn_fourthly == layoutResourceId) {
            val textViewAdd = findViewById<IconFontTextView>(R.id.iftAddCustomers)
            textViewAdd.text = "  添加新客户"
            textViewAdd.setIcon(0, 14, R.string.icon_add)
            textViewAdd.background = ShadowDrawableHelper.allRadiusDrawable(this, textViewAdd.background)

            val textViewChoice = findViewById<IconFontTextView>(R.id.iftChoiceCustomers)
            textViewChoice.text = "  选择已有客户"
            textViewChoice.setIcon(0, 14, R.string.icon_link_options)
            textViewChoice.background = ShadowDrawableHelper.allRadiusDrawable(this, textViewChoice.background)
        }
        //沉浸式状态栏
        setActivityImmersion(this)
    }

    /**
     * Both the back key and the next-step tap end here, so each leaves RESULT_OK with FIRST_CLICK
     * set to true.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent().putExtra(FIRST_CLICK, true))
        super.onBackPressed()
    }
}
