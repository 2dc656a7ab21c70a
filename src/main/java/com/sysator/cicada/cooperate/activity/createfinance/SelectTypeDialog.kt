/*
 * Shows a bottom-aligned dialog where the user picks one SingleItemBean from a two-column grid and
 * reports the choice on confirm. newInstance packs the title, item list and optional preselection
 * into the fragment arguments, and onCreateDialog reads them back, builds the views and hands the
 * list to the inner adapter. The selection lives in selectItemBean, which both parts use: the
 * adapter highlights the item whose id matches it and overwrites it on tap, and the confirm button
 * passes it to resultListener. onStart then sizes the window to 80% of the screen height at full
 * width.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils

class SelectTypeDialog : DialogFragment() {

    /**
     * Items are compared by id, so a preselected bean only needs a matching id, not the same
     * instance, to be highlighted.
     */
    var selectItemBean: SingleItemBean? = null

    /**
     * Not stored in the arguments, so a fragment that the system recreates starts with this null.
     */
    var resultListener: ((itemBean: SingleItemBean) -> Unit)? = null


    companion object {
        private const val TITLE = "title"
        private const val ITEMS = "items"
        private const val SELECT_ITEM = "select_item"
        fun newInstance(
            title: String,
            items: ArrayList<SingleItemBean>,
            selectItemBean: SingleItemBean? = null
        ): SelectTypeDialog {
            val args = Bundle().apply {
                putString(TITLE, title)
                putParcelableArrayList(ITEMS, items)
                putParcelable(SELECT_ITEM, selectItemBean)
            }
            val fragment = SelectTypeDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Every close path calls this (close icon, cancel, confirm), so none of them throws if the
     * host state is already saved.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(TITLE)
        val items =
            arguments?.getParcelableArrayList<SingleItemBean>(ITEMS)
                ?: arrayListOf()
        // Resets the selection to the argument value each time the dialog is built, so taps made
        // earlier are not kept across recreation.
        selectItemBean = arguments?.getParcelable(SELECT_ITEM)
        // Inflated without a parent because the Dialog supplies the container, so layout params on
        // the XML root are not applied.
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_coop_select_finance, null)
        root.findViewById<View>(R.id.iftClose).apply {
            singleClick { dismiss() }
        }

        val tvTitle = root.findViewById<TextView>(R.id.tvTitle)
        val tvCancel = root.findViewById<TextView>(R.id.btnCancel)
        val tvConfirm = root.findViewById<TextView>(R.id.btnConfirm)
        val rvOption = root.findViewById<RecyclerView>(R.id.rvOption)
        tvTitle.text = title
        tvCancel.singleClick { dismiss() }

        tvConfirm.singleClick {
            val itemBean = selectItemBean
            if (itemBean == null) {
                // With nothing chosen, the dialog stays open and the title text is shown as a
                // toast.
                ToastUtils.showToast(title ?: "")
                return@singleClick
            }
            // The dialog is dismissed before the listener runs, so the listener sees a closing
            // dialog.
            dismiss()
            itemBean?.let { resultListener?.invoke(it) }
        }

        rvOption.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            addItemDecoration(GridLayoutItemDecoration().apply {
                setHorizontalMiddleDecoration(WindowUtils.dip2Px(15f))
                setVerticalMiddleDecoration(WindowUtils.dip2Px(16f))
            })

            // The lazy adapter is first created here, after selectItemBean is set, so the first
            // bind already highlights the preselection.
            adapter = selectAdapter.apply { refresh(newData = items) }
        }

        return object : Dialog(requireContext(), R.style.Dialog_Global) {

        }.apply {
            setContentView(root)
        }
    }

    override fun onStart() {
        super.onStart()

        // The attributes are edited and then assigned back so the window applies them. For
        // example, a 2000 px screen gives a height of 1600 px.
        val window = dialog?.window?.attributes
        window?.height = (WindowUtils.getScreenHeight(requireContext()) * 0.8f).toInt()
        window?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes = window
        dialog?.window?.setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.bg_coop_simple_input_dialog,
                requireContext().theme
            )
        )
    }


    /**
     * One adapter per fragment, created on first access.
     */
    private val selectAdapter by lazy { SelectItemAdapter() }

    inner class SelectItemAdapter :
        AutoRefreshAdapter<CacheViewHolder, SingleItemBean>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_select_finance_type, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val itemBean = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvItem).text = itemBean.name

            val isSelect = itemBean.id == selectItemBean?.id
            holder.itemView.isSelected = isSelect

            holder.containerView.findViewById<TextView>(R.id.tvItem).isSelected = isSelect
            holder.containerView.findViewById<ImageView>(R.id.selectedFlag).isVisible = isSelect

            // The handler reads adapterPosition at click time rather than the bound position, so
            // it picks the item currently at that row. notifyDataSetChanged rebinds every row,
            // which clears the old highlight.
            holder.itemView.singleClick {
                selectItemBean = get(holder.adapterPosition)
                notifyDataSetChanged()
            }
        }

    }


}
