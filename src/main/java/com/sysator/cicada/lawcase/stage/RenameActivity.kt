/*
 * Lets the user edit a name passed in by the caller and returns the trimmed result. open builds
 * the launch intent that carries the current name, and initView fills the field with it. The
 * confirm button checks the input and stores it under RESPONSE_NAME with RESULT_OK before closing.
 * The close button leaves without setting a result, so the caller gets Activity.RESULT_CANCELED.
 */
package com.sysator.cicada.lawcase.stage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class RenameActivity:BaseActivity() {

    companion object {

        private const val EXTRA_NAME = "name"
        const val RESPONSE_NAME = "response_name"
        /**
         * Only builds the Intent; the caller has to launch it for a result to read RESPONSE_NAME
         * back.
         */
        fun open(context: Context,name:String): Intent {
            return Intent(context, RenameActivity::class.java)
                    .putExtra(EXTRA_NAME, name)
        }

    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_rename
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).let {
            it.setIcon(0,14,getString(R.string.icon_close))
            it.setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).let {
            it.setTextColor(ContextCompat.getColor(this@RenameActivity,R.color.colorAccent))
            it.setIcon(0,18,getString(R.string.icon_ensure))
            it.setOnClickListener {
                // only plain spaces are stripped from both ends
                val name = findViewById<EditText>(R.id.editName).text.toString().trim{ c -> c == ' ' }
                // A name of only spaces, such as "   ", trims to "" and is rejected with a toast
                // while the screen stays open; a tab or newline survives the trim and passes.
                if (name.isEmpty()){
                    ToastUtils.showToast("阶段名称不能为空",false)
                    return@setOnClickListener
                }
                // The result must be set before onBackPressed finishes the activity, or the caller
                // would not receive the name.
                setResult(Activity.RESULT_OK,Intent().putExtra(RESPONSE_NAME, name))
                onBackPressed()
            }
        }
        findViewById<EditText>(R.id.editName).let {
            it.setText(intent.getStringExtra(EXTRA_NAME))
            // Moves the cursor to the end of the prefilled name so typing appends to it.
            it.setSelection(it.text.length)

        }

    }
}
