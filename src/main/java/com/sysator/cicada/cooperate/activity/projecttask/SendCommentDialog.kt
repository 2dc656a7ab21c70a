/*
 * Shows a comment composer that hosts a FileUploadFragment for attachments and a MentionEditText
 * for text with @-mentions. Mentions are picked in a SelectMemberDialog, opened by typing @ or by
 * the person icon, and inserted by updateAtUser. On save it gathers the text, uploaded file ids
 * and mention pairs, passes them to the listener from setOnCommentSendListener, then dismisses.
 * Without a listener the comment is dropped but the dialog still closes.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.sysator.at.edit.MentionEditText
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberDialog
import com.sysator.cicada.member.Params
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class SendCommentDialog : PresenterDialogFragment() {

    /**
     * Lets the upload fragment be found again both for picking files and for collecting file ids
     * on save.
     */
    private val FRAGMENT_TAG = "Comment_File_Upload_Fragment"

    var dismissCallback: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.fragment_coop_send_taks_comment

    override fun initView() {
        val projectId = arguments?.getString(PROJECT_ID)
        val taskId = arguments?.getString(TASK_ID)
        // replace keeps a single upload fragment in flMContainer, and commitAllowingStateLoss lets
        // the commit proceed after state has been saved.
        childFragmentManager.beginTransaction().replace(
            R.id.flMContainer,
            FileUploadFragment.newInstance(null, taskId, projectId, 22),
            FRAGMENT_TAG
        ).commitAllowingStateLoss()
        requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count == 1 means one character was just inserted at start, so typing @ opens the
                // picker, while pasting "a@" (count 2) does not; passing true makes updateAtUser
                // remove that @ later.
                if (count == 1 && !TextUtils.isEmpty(s) && s!![start] == '@') {
                    at(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        requireView().findViewById<IconFontTextView>(R.id.iftPerson).singleClick {
            at(false)
        }
        // Despite the view id, this icon opens the upload fragment's file-type chooser, and
        // nothing happens if that fragment is not found.
        requireView().findViewById<IconFontTextView>(R.id.iftTime).singleClick {
            (childFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? FileUploadFragment)?.apply {
                showSelectFileUploadTypeDialog(true, false)
            }
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "发表评论"
        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismiss()
        }
        requireView().findViewById<IconFontTextView>(R.id.iftSave).singleClick {
            val content = requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).text?.toString()
            // Only the typed text is checked, so a comment with attachments but no text is
            // refused.
            if (content.isNullOrEmpty()) {
                ToastUtils.showToast("请输入内容")
                return@singleClick
            }
            val fileIds = arrayListOf<String>()
            (childFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? FileUploadFragment)?.apply {
                getFileIds().forEach {
                    fileIds.add(it)
                }
            }

            // Mentions appear in the formatted text as {key<#-#>value}
            val r = Regex("(?<=\\{)[^}]*(?=\\})")
            // Each match is the text between braces, e.g. "{id1<#-#>name1}" gives "id1<#-#>name1",
            // split into Pair("id1", "name1"); a match without exactly one separator is dropped.
            val ma = r.findAll(requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).formatCharSequence)
            val atMembers = arrayListOf<Pair<String, Any>>()
            ma.forEach {
                val memberKV = it.value.split("<#-#>")
                if (memberKV.size == 2) {
                    atMembers.add(Pair(memberKV[0], memberKV[1]))
                }
            }

            block?.invoke(content, fileIds, atMembers)
            dismiss()
        }
    }

    private var block: ((content: String, fileIds: ArrayList<String>, atUsers: ArrayList<Pair<String, Any>>) -> Unit)? = null

    override fun getWindowToken(): EditText = requireView().findViewById<MentionEditText>(R.id.etCheckItemContent)

    /**
     * Set by at() and read when the picker returns, to decide whether a typed @ must be removed.
     */
    private var byCharAt = false

    private fun at(isCharAt: Boolean) {
        byCharAt = isCharAt
        val projId = arguments?.getString(PROJECT_ID) ?: ""
        SelectMemberDialog.newInstance(
            0,
            Params(projId, "", "选择要@的人", 9, false, arrayListOf(), true, true)
        ).apply {
            // A null user list leaves the text as it is and byCharAt stays set until the next at()
            // call.
            setResultListener { users, _ ->
                users?.apply {
                    updateAtUser(this)
                }
            }
        }.show(childFragmentManager, SelectMemberDialog::class.java.simpleName)
    }

    fun setOnCommentSendListener(block: (content: String, fileIds: ArrayList<String>, atUsers: ArrayList<Pair<String, Any>>) -> Unit) {
        this.block = block
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    private fun updateAtUser(users: ArrayList<MemberBean>) {
        if (byCharAt) {
            val cursorIndex = requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).selectionStart
            // Removes the single character before the cursor, taken to be the @ that opened the
            // picker, so the mention stands in its place.
            requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).text?.delete(cursorIndex - 1, cursorIndex)
            byCharAt = false
        }
        users.forEach {
            val cl = it.charSequence()
            // Keeps the text within 500 characters: with 490 present and an 8-character mention,
            // 498 fits and insert adds it as a mention. With 495, 503 would not fit, so the
            // mention's text is appended as a plain string through setText and the remaining users
            // are skipped.
            if (requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).editableText.length + cl.length <= 500) {
                requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).insert(it)
            } else {
                requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).setText(String.format("%s%s", requireView().findViewById<MentionEditText>(R.id.etCheckItemContent).text.toString(), it.charSequence()))
                return
            }
        }
    }

    companion object {
        private const val PROJECT_ID = "project_id"

        private const val TASK_ID = "task_id"

        /**
         * taskId defaults to null; both ids reach the upload fragment, and projectId also scopes
         * the member picker.
         */
        fun newInstance(projId: String?, taskId: String? = null) = SendCommentDialog().apply {
            arguments = Bundle().apply {
                putString(TASK_ID, taskId)
                putString(PROJECT_ID, projId)
            }
        }
    }
}
