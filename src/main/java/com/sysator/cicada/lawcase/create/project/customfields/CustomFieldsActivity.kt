/*
 * Lets the user enter or edit one custom field, a name plus content, and hands it back to the
 * caller as an activity result. Callers build the launch intent with one of the newInstance
 * overloads. In edit mode the passed bean prefills both inputs and the position is sent back so
 * the caller can find the entry. Confirm checks both inputs, builds a trimmed CustomFieldBean,
 * sets RESULT_OK and closes. Close only goes back, so no result is set.
 */
package com.sysator.cicada.lawcase.create.project.customfields

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class CustomFieldsActivity : PresenterActivity<CustomFieldsContract.Presenter>(),
        CustomFieldsContract.View {

    /**
     * Created on first touch; it checks each touch against the left and right action views before
     * the screen gets it.
     */
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /**
     * Read from the launch intent on first use; an intent with no flag means add mode.
     */
    private val isChange by lazy { intent.getBooleanExtra(KEY_CHANGE, false) }

    /**
     * Defaults to -1 when the intent has none, as with the two-argument newInstance.
     */
    private val position by lazy { intent.getIntExtra(KEY_POSITION, -1) }

    /**
     * Read in initView whenever isChange is true, so an edit-mode launch must carry it, as the
     * four-argument newInstance does.
     */
    private val bean by lazy { intent.getParcelableExtra<CustomFieldBean>(KEY_BEAN) }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because && short-circuits, super.dispatchTouchEvent runs only when the holder returns
        // true; a false result keeps the event from reaching any view.
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById(R.id.iftActionLeft), findViewById(R.id.iftActionRight))
                && super.dispatchTouchEvent(ev)
    }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_custom_fields

    override fun createPresenter(): CustomFieldsContract.Presenter {
        return CustomFieldsPresenter(this, CustomFieldsModul())
    }

    override fun initView() {

        findViewById<IconFontTextView>(R.id.iftTitle).text = "自定义字段"

        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(0, 14, getString(R.string.icon_close))
            singleClick {
                onBackPressed()
            }
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).run {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@CustomFieldsActivity, R.color.colorAccent))
            singleClick {
                val intent = Intent()
                // The name is checked before the content, so if both are blank only the name
                // prompt shows.
                if (this@CustomFieldsActivity.findViewById<EditText>(R.id.editFieldsNameValue).text.isNullOrBlank()) {
                    ToastUtils.showToast("请输入字段名称")
                    return@singleClick
                }
                if (this@CustomFieldsActivity.findViewById<EditText>(R.id.editFieldsContentValue).text.isNullOrBlank()) {
                    ToastUtils.showToast("请输入字段内容")
                    return@singleClick
                }
                // The flag and, in edit mode, the position are passed back so the caller can tell
                // whether to add a new entry or replace one.
                intent.putExtra(KEY_CHANGE, isChange)
                if (isChange) {
                    intent.putExtra(KEY_POSITION, position)
                }
                val bean = CustomFieldBean(
                        this@CustomFieldsActivity.findViewById<EditText>(R.id.editFieldsNameValue).text.toString().trim(),
                        this@CustomFieldsActivity.findViewById<EditText>(R.id.editFieldsContentValue).text.toString().trim()
                )
                intent.putExtra(KEY_BEAN, bean)
                // The result is set before going back so the caller receives it when the screen
                // closes.
                setResult(Activity.RESULT_OK, intent)
                onBackPressed()
            }
        }

        // Edit mode shows the existing values so the user changes them instead of retyping them.
        if (isChange) {
            findViewById<EditText>(R.id.editFieldsNameValue).setText(bean.name)
            findViewById<EditText>(R.id.editFieldsContentValue).setText(bean.content)
        }

        findViewById<EditText>(R.id.editFieldsNameValue).apply {
            singleClick {
                openInputMethod()
            }
        }

        findViewById<EditText>(R.id.editFieldsContentValue).apply {
            singleClick {
                openInputMethod()
            }
        }

    }

    companion object {

        const val KEY_CHANGE = "is_change"

        const val KEY_BEAN = "CustomFieldBean"

        const val KEY_POSITION = "position"

        /**
         * Builds the add-mode intent, with no bean or position.
         */
        fun newInstance(context: Context, isChange: Boolean): Intent {
            return Intent(context, CustomFieldsActivity::class.java)
                    .putExtra(KEY_CHANGE, isChange)
        }

        /**
         * Builds the edit-mode intent; the given position comes back unchanged in the result.
         */
        fun newInstance(context: Context, isChange: Boolean,
                        bean: CustomFieldBean,
                        position: Int): Intent {
            return Intent(context, CustomFieldsActivity::class.java).apply {
                putExtra(KEY_CHANGE, isChange)
                putExtra(KEY_BEAN, bean)
                putExtra(KEY_POSITION, position)
            }
        }
    }
}
