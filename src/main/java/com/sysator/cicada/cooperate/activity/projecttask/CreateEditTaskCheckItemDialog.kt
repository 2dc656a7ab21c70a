/*
 * A dialog fragment for creating or editing one task check item: the user types its text, picks
 * one executor through a member picker and picks a start/end time through a time picker. The
 * executor and the time show as removable tags. Every edit goes into the checkItem read from the
 * arguments, and each change is followed by updateBottomTag so the tags match its fields. On save,
 * non-empty text is written into that same checkItem, which is passed to the listener from
 * setResultListener before the dialog closes. Create it through newInstance so the arguments are
 * filled.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberDialog
import com.sysator.cicada.cooperate.entity.TaskCheckItem
import com.sysator.cicada.cooperate.entity.TaskUser
import com.sysator.cicada.member.Params
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TagLayout.TagAdapter
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CreateEditTaskCheckItemDialog : PresenterDialogFragment() {

    /**
     * Reads a stored date and time joined by one space. Text that does not start in this pattern
     * makes parse throw ParseException.
     */
    private val sourceFormatter by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    private val outFormatter by lazy {
        // Two-digit month and day plus two suffix characters always give six characters, and the
        // start-time insertion in createTimeTag relies on that.
        SimpleDateFormat("MM月dd日", Locale.getDefault())
    }

    private val checkItem: TaskCheckItem by lazy {
        // Without a parcelable argument, the dialog edits a fresh, empty TaskCheckItem.
        arguments?.getParcelable(CHECK_ITEM) ?: TaskCheckItem()
    }

    private val projectId: String by lazy {
        arguments?.getString(PROJECT_ID) ?: ""
    }

    private val editMode: Boolean by lazy {
        arguments?.getBoolean(EDIT_MODE) ?: false
    }

    /**
     * Called after every change to checkItem so the tag row is rebuilt from its current fields.
     */
    private fun updateBottomTag() {
        requireView().findViewById<TagLayout>(R.id.tagLayout).updateData()
    }

    override fun getLayoutId(): Int = R.layout.fragment_coop_create_edit_task_check_item

    override fun getWindowToken(): EditText {
        return requireView().findViewById(R.id.etCheckItemContent)
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = if (editMode) "编辑检查项" else "添加检查项"

        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismiss()
        }

        requireView().findViewById<IconFontTextView>(R.id.iftPerson).singleClick {
            // Preselects the current executor only if it has a userId; a checkUser without an id
            // opens the picker with nothing selected.
            var userFlag: MemberBean? = null
            checkItem.checkUser?.let {
                userFlag = it.userId?.let { id -> MemberBean(id, it.name, it.headImage, colorFlag = MemberBean.makeRandomColorFlag()) }
            }
            val selectMembers = if (userFlag != null) arrayListOf(userFlag!!) else arrayListOf()
            SelectMemberDialog.newInstance(
                0,
                params = Params(
                    projectId ?: "", "",
                    "选择执行人",
                    type = 9,
                    singleChoice = true, selectedMember = selectMembers
                )
            ).apply {
                // The picker is single choice, so only the first user is used. An empty result
                // clears both checkUser and checkHeader so the two stay in step.
                setResultListener { users, _ ->
                    if (!users.isNullOrEmpty()) {
                        val user = users[0]
                        checkItem.checkUser = TaskUser(user.avatar, user.username, user.id)
                        // checkHeader holds the executor id, and it alone decides whether the user
                        // tag appears.
                        checkItem.checkHeader = user.id
                    } else {
                        checkItem.checkUser = null
                        checkItem.checkHeader = null
                    }
                    updateBottomTag()
                }
            }.show(childFragmentManager, SelectMemberDialog::class.java.simpleName)
        }

        requireView().findViewById<IconFontTextView>(R.id.iftTime).singleClick {
            SelectTaskStartEndTimeDialog.newInstance(
                checkItem.startDate, checkItem.startTime,
                checkItem.endDate, checkItem.endTime
            ).apply {
                // Keys missing from the bundle are stored as empty strings. An empty endDate
                // counts as blank, so the time tag then disappears.
                setResultListener { bundle ->
                    val startTime = bundle.getString("start_time")
                    val startDate = bundle.getString("start_date")
                    val endTime = bundle.getString("end_time")
                    val endDate = bundle.getString("end_date")
                    checkItem.apply {
                        this.startDate = startDate ?: ""
                        this.startTime = startTime ?: ""
                        this.endDate = endDate ?: ""
                        this.endTime = endTime ?: ""
                    }
                    updateBottomTag()
                }
            }.show(childFragmentManager, SelectTaskStartEndTimeDialog::class.java.simpleName)
        }

        // The adapter is attached before the updateBottomTag call at the end of initView.
        requireView().findViewById<TagLayout>(R.id.tagLayout).setAdapter(tagAdapter)

        requireView().findViewById<IconFontTextView>(R.id.iftSave).singleClick {
            // Only empty text is rejected; text made only of spaces is still saved.
            if (requireView().findViewById<EditText>(R.id.etCheckItemContent).text.isNullOrEmpty()) {
                ToastUtils.showToast("请输入检查项")
                return@singleClick
            }
            checkItem.checkName = requireView().findViewById<EditText>(R.id.etCheckItemContent).text.toString()
            block?.invoke(checkItem)

            dismiss()
        }
        // In edit mode this pre-fills the field with the existing name.
        requireView().findViewById<EditText>(R.id.etCheckItemContent).setText(checkItem.checkName)
        updateBottomTag()
    }

    private val tagAdapter by lazy {
        object : TagAdapter() {
            /**
             * Gives 0 to 2 tags: one for the executor when checkHeader is not blank, one for the
             * time when endDate is not blank. A start date without an end date shows no tag.
             */
            override fun getCount(): Int {
                var count = 0
                if (!checkItem.checkHeader.isNullOrBlank()) count++
                if (!checkItem.endDate.isNullOrBlank()) count++
                return count
            }

            override fun getView(position: Int, parent: ViewGroup?): View {
                // With one tag, checkHeader decides whether it is the user tag or the time tag.
                // With two tags, position 0 is the user and position 1 is the time.
                val view = when (count) {
                    1 -> {
                        when {
                            !checkItem.checkHeader.isNullOrBlank() -> {
                                createUserTag()
                            }
                            else -> createTimeTag()
                        }
                    }
                    2 -> {
                        when (position) {
                            0 -> {
                                createUserTag()
                            }
                            1 -> {
                                createTimeTag()
                            }
                            else -> {
                                throw IllegalArgumentException("never in here")
                            }
                        }
                    }
                    else -> {
                        throw IllegalArgumentException("should never in here")
                    }
                }

                return view
            }

            private fun createUserTag(): View {
                val view = LayoutInflater.from(requireContext()).inflate(
                    R.layout.item_tag_edit_check_item,
                    requireView().findViewById<TagLayout>(R.id.tagLayout), false
                )
                (view as? TextView)?.apply {
                    // The label comes from checkUser's name, but whether the tag shows depends on
                    // checkHeader.
                    this.text = checkItem.checkUser?.name
                }

                // Tapping the user tag removes the executor.
                view.singleClick {
                    checkItem.checkHeader = null
                    checkItem.checkUser = null
                    updateBottomTag()
                }

                return view
            }

            private fun createTimeTag(): View {
                val view = LayoutInflater.from(requireContext()).inflate(
                    R.layout.item_tag_edit_check_item,
                    requireView().findViewById<TagLayout>(R.id.tagLayout), false
                )
                (view as? TextView)?.apply {
                    // An empty endTime is padded to midnight. For example, an endDate with no time
                    // becomes "<endDate> 00:00:00" before parsing.
                    val endDate = checkItem.let {
                        sourceFormatter.parse(
                            it.endDate + if (it.endTime.isNullOrEmpty()) " 00:00:00" else " ${it.endTime}"
                        )
                    }
                    // The start is parsed only when startDate is set; otherwise it stays null and
                    // only the end is shown.
                    val startDate = checkItem.let {
                        var date: Date? = null
                        if (!it.startDate.isNullOrEmpty()) {
                            date = sourceFormatter.parse(
                                it.startDate + if (it.startTime.isNullOrEmpty()) " 00:00:00" else " ${it.startTime}"
                            )
                        }
                        date
                    }

                    // The label is built from the end backwards. With an end time of "18:00:00"
                    // and a start time of "09:30:00", it grows from "<end> 18:00" to
                    // "<start>-<end> 18:00" and finally to "<start> 09:30-<end> 18:00".
                    val builder = StringBuilder()
                    builder.clear()
                    if (endDate != null) {
                        builder.append(outFormatter.format(endDate))
                        checkItem.run {
                            if (!endTime.isNullOrBlank()) {
                                // substring(0, 5) keeps HH:mm, so "18:00:00" becomes "18:00". A
                                // time shorter than five characters throws.
                                builder.append(" ").append(endTime!!.substring(0, 5))
                            }
                        }
                        if (startDate != null) {
                            // Each insert goes at index 0: first "-" goes in front of the end
                            // part, then the start date goes in front of that.
                            builder.insert(0, "-").insert(0, outFormatter.format(startDate))
                            checkItem.run {
                                if (!startTime.isNullOrBlank()) {
                                    // the formatted start date ("MM月dd日") is 6 characters long
                                    builder.insert(6, startTime!!.substring(0, 5)).insert(6, " ")
                                }
                            }
                        }
                    }
                    this.text = builder.toString()
                }

                // Clearing all four fields sets endDate to null, so getCount no longer counts a
                // time tag.
                view.singleClick {
                    checkItem.run {
                        checkItem.startDate = null
                        checkItem.startTime = null
                        checkItem.endDate = null
                        checkItem.endTime = null
                    }
                    updateBottomTag()
                }
                return view
            }
        }
    }

    /**
     * Invoked only from the save button. If it was never set, saving just closes the dialog.
     */
    private var block: ((TaskCheckItem) -> Unit)? = null
    fun setResultListener(block: (TaskCheckItem) -> Unit) {
        this.block = block
    }

    companion object {
        private const val CHECK_ITEM = "check_item"
        private const val PROJECT_ID = "project_id"
        private const val EDIT_MODE = "edit_mode"

        /**
         * A null checkItem is stored as absent, so the dialog falls back to a new empty item.
         */
        fun newInstance(checkItem: TaskCheckItem?, projectId: String?, editMode: Boolean) = CreateEditTaskCheckItemDialog().apply {
            arguments = Bundle().apply {
                putParcelable(CHECK_ITEM, checkItem)
                putString(PROJECT_ID, projectId)
                putBoolean(EDIT_MODE, editMode)
            }
        }
    }
}
