/*
 * Customer search screen: the user picks a customer type from a popup, types a keyword, and the
 * keyboard's search action opens a result screen. The chosen type is a local index shared by the
 * popup and editor callbacks. Index 0 opens AllResultActivity, and any other index becomes a type
 * code for SingleResultActivity.
 */
package com.sysator.cicada.tools.customer.search

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import androidx.core.view.ViewCompat
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.search.allresult.AllResultActivity
import com.sysator.cicada.tools.customer.search.singleresult.SingleResultActivity
import com.sysator.cicada.view.popupwindow.SingleChoicePopupWindow
import kotlinx.android.synthetic.main.activity_customer_search.*

class CustomerSearchActivity : PresenterActivity<CustomerSearchContract.Presenter>(), CustomerSearchContract.View {

    companion object {
        fun newInstance(context: Context) = Intent(context, CustomerSearchActivity::class.java)
    }

    // Created lazily on the first touch. If dispatchMotionEvent returns false, the && skips
    // super.dispatchTouchEvent.
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId() = R.layout.activity_customer_search

    /**
     * 创建Presenter
     */
    override fun createPresenter(): CustomerSearchContract.Presenter = CustomerSearchPresenter(this, CustomerSearchModule())

    /**
     * 监听触摸事件
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = gestureDetectorHolder.dispatchMotionEvent(ev, txtCustomerType, txtCancel) && super.dispatchTouchEvent(ev)

    /**
     * 初始化View
     */
    override fun initView() {
        // Index into list of the chosen type. The closures below capture it, so it persists across
        // popup openings and drives the search.
        var seletcPosition = 0

        /** 客户类型的显示内容 */
        val list = arrayListOf(getString(R.string.all_customer), getString(R.string.develop_customer), getString(R.string.subscribers_customer), getString(R.string.high_seas_customer))

        /** 客户类型设置 */
        txtCustomerType.text = list[0]
        txtCustomerType.singleClick {

            /** 显示popup */
            val window = SingleChoicePopupWindow(5.0F)
            // A new popup is built on each click, so the current index is passed back in to keep
            // that entry checked.
            window.setCheckedPosition(seletcPosition)
            window.setItemCheckedListener {
                seletcPosition = it
                txtCustomerType.text = list[it]
            }
            window.setOnDismissListener {
                ViewCompat.animate(iftCustomerType).rotation(0.0F).setDuration(200).start()
            }
            window.create(this, list)
            // The arrow turns to 180 while the popup opens below llTitle, and the dismiss listener
            // turns it back to 0.
            ViewCompat.animate(iftCustomerType).withStartAction {
                window.show(llTitle)
            }.rotation(180.0F).setDuration(200).start()
        }
        iftCustomerType.setIcon(0, 6, R.string.icon_triangle_down)

        /** 设置编辑框 */
        editSearch.inputType = InputType.TYPE_CLASS_TEXT
        // Keywords are capped at 30 characters.
        editSearch.filters = arrayOf(InputFilter.LengthFilter(30))
        editSearch.setOnClickListener {
            it.openInputMethod()
        }
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            when (actionId) {

                /** 搜索操作 */
                EditorInfo.IME_ACTION_SEARCH -> {

                    /** 获取关键字 */
                    val keyword = v.text.toString().trim()
                    // A blank or whitespace-only keyword is ignored, and returning false leaves
                    // the action unhandled.
                    if (keyword.isEmpty()) return@setOnEditorActionListener false

                    /** 开启结果界面 */
                    if (seletcPosition == 0) {
                        startActivityWithTransition(AllResultActivity.newInstance(this, keyword))
                    } else {
                        // Index 1 sends "2", index 2 sends "3" and index 3 sends "1". For example,
                        // picking the third entry searches with type "3".
                        startActivityWithTransition(SingleResultActivity.newInstance(this, when (seletcPosition) {
                            3 -> "1"
                            2 -> "3"
                            1 -> "2"
                            else -> "2"
                        }, keyword))
                    }

                    /** 隐藏键盘清除焦点 */
                    editSearch.closeInputMethodAndClearFocus()

                    true
                }
                else -> false
            }
        }

        /** 关闭操作 */
        txtCancel.singleClick { onBackPressed() }
    }

    /**
     * 界面恢复后延时打开输入法
     */
    override fun onResume() {
        super.onResume()

        // The keyboard opens 250 ms after each resume, posted on the edit view.
        editSearch.postDelayed({ editSearch.openInputMethod() }, 250)
    }
}
