/*
 * A dialog fragment that collects a number, an optional numbering rule, remarks and uploaded file
 * ids, and hands them to a callback when the user confirms. The factory packs flags and strings
 * into the arguments, and lazy properties read them back the first time initView touches them.
 * initView embeds a FileUploadFragment under a fixed tag, shows or hides the number field, rule
 * icon and file section per the flags, and wires the clicks. Two fields, changeNumberByEdit and
 * selectedNumberRule, record whether the number was typed or came from a picked rule, and confirm
 * reads them to decide which one to report.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.activity.create.ChooseProjectSerialRuleDialog
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.utils.SoftKeyBoardStateWatcher
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 财务操作板块
 */
class FinanceOperateDialog : PresenterDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_finance_operate

    private val projectId: String? by lazy {
        arguments?.getString(PROJECT_ID)
    }

    private val showNumber: Boolean by lazy {
        // getBoolean already defaults to false, and the elvis covers the case where no arguments
        // were set at all.
        arguments?.getBoolean(SHOW_NUMBER, false) ?: false
    }

    private val showNumberRule: Boolean by lazy {
        arguments?.getBoolean(SHOW_NUMBER_RULE, false) ?: false
    }

    private val showFile: Boolean by lazy {
        arguments?.getBoolean(SHOW_FILE, false) ?: false
    }

    private val categoryId: String by lazy {
        // Falls back to an empty string so it can be handed to the rule chooser as a non-null
        // value.
        arguments?.getString(CATEGORY_ID) ?: ""
    }

    private val title: String? by lazy {
        arguments?.getString(TITLE)
    }

    private val numberHint: String? by lazy {
        arguments?.getString(NUMBER_HINT)
    }

    /**
     * Set by the text watcher on every change to the number field and cleared after a rule is
     * picked; confirm reports typed text only while this is true.
     */
    private var changeNumberByEdit = false

    /**
     * The rule last returned by the rule chooser; it is passed back in as the preselection, and
     * its id is reported on confirm when the number was not typed afterwards.
     */
    private var selectedNumberRule: CaseNumberInfo? = null

    /**
     * 初始化view
     */
    override fun initView() {

        // 头部标题
        view?.findViewById<TextView>(R.id.tvTitle)?.apply {
            text = title
        }
        // 关闭
        view?.findViewById<IconFontTextView>(R.id.iftClose)?.apply {
            singleClick {
                dismiss()
            }
        }

        // 软键盘监听
        SoftKeyBoardStateWatcher(view?.findViewById<ConstraintLayout>(R.id.viewRoot)).addSoftKeyboardStateListener(
            object : SoftKeyBoardStateWatcher.SoftKeyboardStateListener {
                // The keyboard height is not used; both keyboard states leave the root with zero
                // padding.
                override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                    view?.apply {
                        findViewById<ConstraintLayout>(R.id.viewRoot).setPadding(0, 0, 0, 0)
                    }
                }

                override fun onSoftKeyboardClosed() {
                    view?.apply {
                        findViewById<ConstraintLayout>(R.id.viewRoot).setPadding(0, 0, 0, 0)
                    }
                }
            })

        // 文件列表框

        var fileFragment = FileUploadFragment.newInstance(
            null,
            null,
            projectId,
            13
        )
        // The uploader is added under its class simple name, and both the add-file click and
        // confirm look it up by that same tag, so the tag must not change. commitAllowingStateLoss
        // lets the commit go through even after state has been saved.
        childFragmentManager.beginTransaction()
            .add(R.id.flContainer, fileFragment, FileUploadFragment::class.java.simpleName)
            .show(fileFragment)
            .commitAllowingStateLoss()

        // 是否展示编号列表框
        if (showNumber) {
            view?.findViewById<EditText>(R.id.etAutoSerial)?.apply {
                visibility = View.VISIBLE
            }
            // Read straight from the arguments and filled in before the text watcher is attached,
            // so this prefill does not count as an edit.
            val number = arguments?.getString(NUMBER)
            view?.findViewById<EditText>(R.id.etAutoSerial)?.apply {
                setText(number)
            }

            // 是否展示编号规则
            if (showNumberRule) {
                view?.findViewById<ImageView>(R.id.ivNumberRule)?.apply {
                    visibility = View.VISIBLE
                }
            } else {
                view?.findViewById<ImageView>(R.id.ivNumberRule)?.apply {
                    visibility = View.GONE
                }
            }
        } else {
            view?.findViewById<EditText>(R.id.etAutoSerial)?.apply {
                visibility = View.GONE
            }
            view?.findViewById<ImageView>(R.id.ivNumberRule)?.apply {
                visibility = View.GONE
            }
        }

        // 是否展示文件列表框
        if (showFile) {
            view?.findViewById<FrameLayout>(R.id.flOptionFile)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.tvTitleAddOption)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<FrameLayout>(R.id.flOptionFile)?.apply {
                visibility = View.GONE
            }
            view?.findViewById<TextView>(R.id.tvTitleAddOption)?.apply {
                visibility = View.GONE
            }
        }

        // 编号输入框监听
        view?.findViewById<EditText>(R.id.etAutoSerial)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Any change sets the flag, including the programmatic setText made when a rule is
                // chosen.
                override fun afterTextChanged(s: Editable?) {
                    changeNumberByEdit = true
                }
            })
        }

        // 编号输入框提示
        if (!numberHint.isNullOrEmpty()) {
            // The caller's hint is used only when it is non-null and non-empty; otherwise a fixed
            // prompt is shown.
            view?.findViewById<EditText>(R.id.etAutoSerial)?.apply {
                hint = numberHint
            }
        } else {
            view?.findViewById<EditText>(R.id.etAutoSerial)?.apply {
                hint = "请输入编号或选择一个编号规则"
            }
        }

        // 编号规则
        view?.findViewById<ImageView>(R.id.ivNumberRule)?.apply {
            singleClick {
                // Opens the rule chooser with the category, the session's law firm id and the
                // current selection, so a reopened chooser can show what was picked before.
                ChooseProjectSerialRuleDialog.newInstance(
                    categoryId,
                    SessionProvider.get().lawFirmId,
                    selectedNumberRule
                ).apply {
                    setResultListener {
                        selectedNumberRule = it
                        // setText fires the watcher, which sets changeNumberByEdit to true, so the
                        // reset below must come after it for confirm to report the rule id. A rule
                        // with null content leaves the field empty.
                        this@FinanceOperateDialog.view?.findViewById<EditText?>(R.id.etAutoSerial)?.setText(
                            selectedNumberRule?.content ?: ""
                        )
                        changeNumberByEdit = false
                    }
                    show(this@FinanceOperateDialog.childFragmentManager, ChooseProjectSerialRuleDialog::class.java.simpleName)
                }
            }

        }

        // 添加事由文件
        view?.findViewById<TextView>(R.id.tvTitleAddOption)?.apply {
            singleClick {
                // The is-check also skips the call when no fragment is found under the tag.
                var findFragment =
                    childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
                if (findFragment is FileUploadFragment) {
                    findFragment.showSelectFileUploadTypeDialog(false, true)
                }

            }
        }

        // 取消按钮
        view?.findViewById<Button>(R.id.btnCancel)?.apply {
            singleClick {
                dismiss()
            }
        }

        // 确定按钮
        view?.findViewById<Button>(R.id.btnConfirm)?.apply {
            singleClick {
                // At most one of number and numberId is set. For example, if a rule is picked and
                // then "A1" is typed, the flag is true, so number is "A1" and numberId is null. If
                // a rule is picked and left untouched, number is null and numberId is the rule's
                // id, or null if no rule was ever chosen.
                var number = if (changeNumberByEdit) {
                    view?.findViewById<EditText?>(R.id.etAutoSerial)?.text.toString()
                } else {
                    null
                }
                var numberId = if (!changeNumberByEdit) {
                    selectedNumberRule?.id
                } else {
                    null
                }
                var remarks = view?.findViewById<EditText?>(R.id.etRemark)?.text?.toString()
                var findFragment =
                    childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
                // File ids come from the embedded uploader; they are null when it cannot be found
                // under the tag.
                var fileIds = if (findFragment is FileUploadFragment) {
                    findFragment.getFileIds()
                } else {
                    null
                }
                dismiss()
                // The dialog is dismissed before the callback runs. callBack is a plain field
                // rather than an argument, so it has to be set on the same instance that is shown.
                callBack?.invoke(number, numberId, remarks, fileIds)
            }
        }


    }

    /**
     * 回调
     *      参数1 编号
     *      参数2 规则编号
     *      参数3 备注
     *      参数4 文件ids
     *
     */
    var callBack: ((String?, String?, String?, ArrayList<String>?) -> Unit)? = null

    override fun getWindowToken(): EditText {
        // The remark field serves as the window token view; the cast throws if the view has not
        // been created.
        return view?.findViewById<EditText?>(R.id.etRemark) as EditText
    }

    companion object {
        private const val SHOW_NUMBER = "show_number"
        private const val SHOW_FILE = "show_file"
        private const val PROJECT_ID = "project_id"
        private const val NUMBER = "number"
        private const val NUMBER_ID = "number_id"
        private const val CATEGORY_ID = "category_id"
        private const val TITLE = "title"
        private const val NUMBER_HINT = "number_hint"
        private const val SHOW_NUMBER_RULE = "show_number_rule"

        /**
         * Nullable flags are stored as true only when they are exactly true, so null and false
         * both become false. For example, showNumberRule = null disables the rule icon.
         */
        fun newInstance(
            projectId: String?,
            showNumber: Boolean? = false,
            showNumberRule: Boolean?,
            showFile: Boolean? = false,
            number: String?,
            numberId: String?,
            categoryId: String?,
            title: String?,
            numberHint: String?
        ) = FinanceOperateDialog().apply {
            arguments = Bundle().apply {
                putString(PROJECT_ID, projectId)
                putBoolean(SHOW_NUMBER, showNumber == true)
                putBoolean(SHOW_NUMBER_RULE, showNumberRule == true)
                putBoolean(SHOW_FILE, showFile == true)
                putString(NUMBER, number)
                putString(NUMBER_ID, numberId)
                putString(CATEGORY_ID, categoryId)
                putString(TITLE, title)
                putString(NUMBER_HINT, numberHint)
            }
        }
    }
}
