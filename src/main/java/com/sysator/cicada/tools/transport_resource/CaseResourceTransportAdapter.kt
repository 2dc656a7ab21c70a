/*
 * Drives a scrolling form that edits one case-resource record, with a header row and content rows
 * built from key-value lists. A constant `type` picks the backgrounds, the header text and which
 * bean fields the values go to. Each content row inflates one field view per key-value entry. User
 * input goes back into those entries on focus loss or from the introducer picker. A submit button
 * copies the entries into `bean` and hands it to the presenter. The shared `isClientError` flag
 * links submit to binding: a failed check sets it and rebinds, so empty fields are drawn marked.
 */
package com.sysator.cicada.tools.transport_resource

import android.app.Activity
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.bean.CaseIntroduceService
import com.sysator.cicada.bean.CaseResourceKeyValue
import com.sysator.cicada.bean.CaseResourceTransportBean
import com.sysator.cicada.project.more.FloatCharSequenceFilter
import com.sysator.cicada.view.popupwindow.BottomSingleActionPopupWindow

/**
 * `type` 0 selects the cooperation look and fields; any other value selects the accept look and
 * fields. `introducerList` may be null, in which case no introducer names are offered and no
 * introducer id or QR code is filled.
 */
class CaseResourceTransportAdapter (
    val activity: Activity,
    presenter: CaseResourceContract.Presenter,
    val type: Int,
    val introducerList: ArrayList<CaseIntroduceService>?
) {

    /**
     * Built on first access, so the wrapper and its client exist only once `adapter` is read; the
     * lambdas capture the constructor's `presenter` and `activity`.
     */
    val adapter: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(object : AutoRefreshAdapter<CacheViewHolder, CaseResourceKeyValue>() {

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): CacheViewHolder {
                    // The view type comes from `getItemViewType` below, so a header holder never
                    // receives the field-building logic.
                    return if (viewType == itemHeader)
                        CacheViewHolder(
                            activity.layoutInflater.inflate(
                                R.layout.view_case_resource_transport_head,
                                parent, false
                            )
                        )
                    else
                        CacheViewHolder(
                            activity.layoutInflater
                                .inflate(
                                    R.layout.view_case_resource_content,
                                    parent,
                                    false
                                )
                        )
                }

                // Only an exact name match makes a header; a null or any other name falls to a
                // content row.
                override fun getItemViewType(position: Int): Int {
                    return when (get(position).name) {
                        "头部固定数据" -> itemHeader
                        else -> itemContent
                    }
                }

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    when (holder.itemViewType) {
                        itemHeader -> {
                            val cl =
                                holder.containerView.findViewById<ConstraintLayout>(R.id.cl_text)
                            // Only the header's background and caption depend on `type`; the
                            // header row holds no fields.
                            if (type == 0) {
                                cl.background =
                                    ContextCompat.getDrawable(
                                        activity,
                                        R.drawable.case_resource_cooperation_top
                                    )
                                holder.containerView.findViewById<TextView>(R.id.tvTopText)
                                    .text =
                                    activity.getString(R.string.fachan_cooperation_case_resource)
                            } else {
                                cl.background =
                                    ContextCompat.getDrawable(
                                        activity,
                                        R.drawable.case_resource_accept_top
                                    )
                                holder.containerView.findViewById<TextView>(R.id.tvTopText)
                                    .text =
                                    activity.getString(R.string.fachan_accept_case_resource)
                            }
                        }
                        itemContent -> {
                            val clBaseView =
                                holder.containerView.findViewById<LinearLayoutCompat>(R.id.clBaseView)
                            if (type == 0) {
                                clBaseView.background =
                                    ContextCompat.getDrawable(activity, R.drawable.case_resource_transport_bg)
                            } else {
                                clBaseView.background =
                                    ContextCompat.getDrawable(
                                        activity,
                                        R.drawable.case_resource_transport_bg_short
                                    )
                            }

                            // Holders are recycled, so old field views are dropped before the row
                            // is rebuilt. Without this, each rebind would stack a duplicate set of
                            // fields.
                            clBaseView.removeAllViews()
                            get(position).listContent?.forEach {
                                when (it.name) {
                                    "提交" -> {
                                        // Inflating without a parent means the layout's root
                                        // `layout_` attributes are not applied; `addView` then
                                        // gives it the container's default parameters.
                                        val content = LayoutInflater.from(clBaseView.context)
                                            .inflate(R.layout.item_view_submit_content, null)
                                        val btnSubmit = content.findViewById<Button>(R.id.btnSubmit)
                                        btnSubmit.singleClick {
                                            // Only the currently focused field is pending; every
                                            // other field already stored its text when it lost
                                            // focus.
                                            activity.currentFocus?.clearFocus()
                                            // Stays false only when the row's `listContent` is
                                            // null or empty. Any entry that passes the check sets
                                            // it, including the exempt submit entry.
                                            var hasUpdate = false
                                            // Falls back to the value of the row's first entry,
                                            // whatever its name, when no introducer has been
                                            // chosen from the picker.
                                            if (bean.introducer.isNullOrEmpty()) {
                                                bean.introducer = get(position).listContent?.get(0)?.value
                                            }

                                            //如果选中的介绍人有二维码 id 则赋值
                                            introducerList?.forEach { it1 ->
                                                if (!it1.name.isNullOrEmpty() && bean.introducer == it1.name) {
                                                        // Matching is by name and the loop does not stop, so
                                                        // if two introducers share a name, the later one's
                                                        // id and QR code win.
                                                        bean.introducer_id = it1.introduceId
                                                        bean.qrCode = it1.qrCode
                                                }
                                            }

                                            get(position).listContent?.forEach { it1 ->
                                                when (type) {
                                                    0 -> {
                                                        // A null value counts as empty. The
                                                        // submit entry itself is the only name exempt from
                                                        // the empty check.
                                                        if (it1.value.isNullOrEmpty() && it1.name != "提交") {
                                                            // Example: if "案件地区" is empty, the flag is set and
                                                            // all rows rebind so every empty field is marked.
                                                            // The lambda then exits without calling the
                                                            // presenter. Entries earlier in the list have
                                                            // already been copied into `bean`.
                                                            isClientError = true
                                                            notifyDataSetChanged()
                                                            return@singleClick
                                                        }

                                                        hasUpdate = true
                                                        // Names not listed here, such as "介绍人", are still
                                                        // checked for emptiness but are not copied.
                                                        when (it1.name) {
                                                            "律师姓名" -> {
                                                                bean.publish_people = it1.value
                                                            }
                                                            "案件类型" -> {
                                                                bean.case_type = it1.value
                                                            }
                                                            "案件地区" -> {
                                                                bean.case_address = it1.value
                                                            }
                                                            "标的额" -> {
                                                                bean.case_subject_matter = it1.value
                                                            }
                                                            "律师费用" -> {
                                                                bean.lawyer_cost = it1.value
                                                            }
                                                            "代理方式" -> {
                                                                bean.proxy_method = it1.value
                                                            }
                                                            "案件描述" -> {
                                                                bean.case_description = it1.value
                                                            }
                                                        }
                                                    }
                                                    // Same emptiness rule as type 0, but the values fill
                                                    // the lawyer-profile fields instead of the case
                                                    // fields.
                                                    1 -> {
                                                        if (it1.value.isNullOrEmpty() && it1.name != "提交") {
                                                            isClientError = true
                                                            notifyDataSetChanged()
                                                            return@singleClick
                                                        }

                                                        hasUpdate = true
                                                        when (it1.name) {
                                                            "律师姓名" -> {
                                                                bean.lawyer_name = it1.value
                                                            }
                                                            "律所名称" -> {
                                                                bean.lawfirm_name = it1.value
                                                            }
                                                            "职位" -> {
                                                                bean.position = it1.value
                                                            }
                                                            "执业地区" -> {
                                                                bean.practice_region = it1.value
                                                            }
                                                            "擅长领域" -> {
                                                                bean.good_field = it1.value
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (hasUpdate) {
                                                // The whole shared `bean` is sent, including values
                                                // set by earlier submits or by the introducer
                                                // picker.
                                                presenter.updateData(bean)
                                            }
                                        }
                                        clBaseView.addView(content)
                                    }
                                    "案件描述" -> {
                                        val content = LayoutInflater.from(clBaseView.context)
                                            .inflate(R.layout.view_case_resource_transport_description, null)
                                        initItemView(
                                            content,
                                            content.findViewById(R.id.txtClientKey),
                                            content.findViewById(R.id.editClientValue), clBaseView, it
                                        )
                                    }
                                    "介绍人" -> {
                                        val container = LayoutInflater.from(clBaseView.context)
                                            .inflate(R.layout.view_case_resource_transport_introduce, null)
                                        initItemView(
                                            container,
                                            container.findViewById(R.id.txtClientKey),
                                            container.findViewById(R.id.editClientValue), clBaseView, it
                                        )
                                    }
                                    else -> {
                                        val content = LayoutInflater.from(clBaseView.context)
                                            .inflate(R.layout.view_case_resource_transport, null)
                                        initItemView(
                                            content,
                                            content.findViewById(R.id.txtClientKey),
                                            content.findViewById(R.id.editClientValue), clBaseView, it
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Resets the error flag along with the data, so a fresh list starts with no fields
                // marked.
                override fun clear() {
                    super.clear()
                    isClientError = false
                }
            })

        }
    }

    /**
     * Adds the field view to the row first, then labels, fills and wires it. Its listeners keep
     * writing into this same `caseResourceKeyValue`, which is how user input reaches the submit
     * loop.
     */
    private fun initItemView(inflate: View, txtClientKey: TextView?, editClientValue: EditText?, clBaseView: LinearLayoutCompat, caseResourceKeyValue: CaseResourceKeyValue) {
        clBaseView.addView(inflate)
        // True unless the error flag is on and the value is null or empty. Example: flag off gives
        // true for any value; flag on with value "" gives false. Its negation then marks the key
        // text, edit box and divider.
        val isError = !isClientError ||
                null != caseResourceKeyValue.value && caseResourceKeyValue.value!!.isNotEmpty()
        // Every key gets a trailing "*"; the second argument carries the error state computed
        // above.
        txtClientKey?.text = getKeyString("${caseResourceKeyValue.name}*", !isError)
        editClientValue?.setText(caseResourceKeyValue.value)
        // The introducer field is picked from a popup rather than typed, so it drops focus and
        // skips the filters and the edit and divider marking below.
        if (caseResourceKeyValue.name == "介绍人") {
            editClientValue?.clearFocus()
        } else {
            if (caseResourceKeyValue.name == "标的额" && editClientValue != null) {
                // The pattern allows up to 16 digits, optionally followed by a dot and up to two
                // digits; as a whole, "1234.56" fits and "1.234" does not.
                val numMatcher = "[\\d]{0,16}?(\\.[\\d]{0,2}?)?".toRegex()
                val inputFilter = FloatCharSequenceFilter(numMatcher, 13, 2)
                // Assigning `filters` replaces the whole filter array, so this filter is the only
                // one on the field.
                editClientValue.filters = arrayOf(inputFilter)
            }
            // The description and amount fields keep the input type their layouts set; every other
            // typed field becomes plain text.
            if (caseResourceKeyValue.name != "标的额" && caseResourceKeyValue.name != "案件描述") {
                editClientValue?.inputType = InputType.TYPE_CLASS_TEXT
                if ((caseResourceKeyValue.name == "擅长领域" || caseResourceKeyValue.name == "律所名称") && editClientValue != null) {
                    // Caps these two fields at 50 characters.
                    val inputFilter = InputFilter.LengthFilter(50)
                    editClientValue.filters = arrayOf(inputFilter)
                }
            }

            // The divider is looked up on the inflated view itself, so every layout reaching this
            // branch must contain `divider2`.
            inflate.findViewById<View>(R.id.divider2).isActivated = !isError
            editClientValue?.isActivated = !isError
        }

        editClientValue?.hint = caseResourceKeyValue.hint
        editClientValue?.singleClick {
            if (caseResourceKeyValue.name == "介绍人") {
                //选择介绍人
                val singleItemWindow = BottomSingleActionPopupWindow(activity)
                singleItemWindow.setTitle(activity.getString(R.string.introducer))
                // The names are filtered and computed once, so the picker index is applied to this
                // list, not to `introducerList`.
                singleItemWindow.setItems(getIntroducerNames)
                singleItemWindow.setItemCheckedListener {
                    // Ignores any index outside the shown items.
                    if (it >= 0 && it < singleItemWindow.items.size) {
                        editClientValue.setText(singleItemWindow.items[it])
                        bean.introducer = singleItemWindow.items[it]
                        // The introducer skips the focus write-back below, so the choice is stored
                        // in the entry and in `bean` here directly.
                        caseResourceKeyValue.value = singleItemWindow.items[it]
                    }
                }
                singleItemWindow.show(activity.window.decorView)
            } else {
                // Tapping a typed field clears the error flag before the keyboard opens. Gaining
                // focus also clears it, as shown below.
                isClientError = false
                it.openInputMethod()
            }
        }

        editClientValue?.setOnFocusChangeListener { v, hasFocus ->
            if (caseResourceKeyValue.name != "介绍人") {
                if (!hasFocus) {
                    // A typed value reaches the key-value only when focus leaves the field,
                    // trimmed. Submit clears focus first, so the loop sees the typed value.
                    caseResourceKeyValue.value = (v as EditText).editableText.toString().trim()
                } else {
                    // Clearing the flag does not rebind, so marks already drawn stay until the
                    // rows are bound again; the next bind shows none.
                    isClientError = false
                }
            }
        }
    }

    /**
     * Built once, on first use; later changes to `introducerList` do not reach the picker. Entries
     * with a null or empty name are left out.
     */
    private val getIntroducerNames: ArrayList<String> by lazy {
        val introducerNames = arrayListOf<String>()
        introducerList?.forEach {
            if (!it.name.isNullOrEmpty()) {
                introducerNames.add(it.name!!)
            }
        }

        introducerNames
    }

    /**
     * Readable from outside but settable only here; the header type 0 and content type 1 must stay
     * distinct for `onCreateViewHolder` to pick layouts.
     */
    var itemHeader = 0
        private set
    val itemContent = 1

    /**
     * Shared between submit, which sets it, and binding, which reads it. Tapping or focusing a
     * typed field clears it.
     */
    var isClientError = false

    /**
     * Accumulates values across submits and picker choices. Because it is a public `var`, a caller
     * can replace or preload it before submit. The introducer fallback applies only while
     * `bean.introducer` is empty.
     */
    var bean = CaseResourceTransportBean()

}
