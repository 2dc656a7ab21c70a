/*
 * Shows a multi-select list of the files and folders passed in through arguments, and hands move
 * or delete requests to the presenter. It reports the outcome to the hosting activity as a result
 * and then closes. The RecyclerView's adapter is statusWrapper, which wraps
 * headerAndFooterWrapper, which wraps multipleChoiceWrapper, which wraps the file adapter; each
 * link is a lazy built on first access, and several call requireView, so they must not be touched
 * before the view exists. Selection state lives in multipleChoiceWrapper, and because getItemId
 * returns the position, checked ids are turned back into FileBean entries by index. After each
 * selection change the title, toggle-all label and move button state are recomputed.
 */
package com.sysator.cicada.lawcase.file.edit

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView

class EditFragment : PresenterFragment<EditContract.Presenter>(), EditContract.View {

    override fun getLayoutId() = R.layout.fragment_file_edit
    /**
     * Empty when the argument is missing; used for both permission checks and passed to the
     * presenter.
     */
    private val projectId: String by lazy { arguments?.getString(KEY_PROJECT_ID).orEmpty() }
    /**
     * Falls back to an empty list, which makes initView show the empty status view.
     */
    private val files: ArrayList<FileBean> by lazy {
        arguments?.getParcelableArrayList<FileBean>(KEY_FILE_BEEN) ?: arrayListOf()
    }

    /**
     * Keeps the checked state; setHasStableIds together with the position-based getItemId makes
     * checkedItemIds equal to item positions.
     */
    private val multipleChoiceWrapper by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val iftCheckBox = holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                // The activated flag decides which round icon is shown below, so the checkbox's
                // look always follows isItemChecked.
                iftCheckBox.isActivated = isItemChecked(position)
                val icon = getString(
                    if (iftCheckBox.isActivated) R.string.icon_checked_round
                    else R.string.icon_unchecked_round
                )
                iftCheckBox.replaceIcon(0, icon)
            }

            /**
             * The payload overload repeats the same update, so partial rebinds also refresh the
             * checkbox.
             */
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                super.onBindViewHolder(holder, position, payloads)
                val iftCheckBox = holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                iftCheckBox.isActivated = isItemChecked(position)
                val icon = getString(
                    if (iftCheckBox.isActivated) R.string.icon_checked_round
                    else R.string.icon_unchecked_round
                )
                iftCheckBox.replaceIcon(0, icon)

            }
        }.apply {
            setClient(adapter)
            setHasStableIds(true)
        }
    }
    private val adapter: AutoRefreshAdapter<CacheViewHolder, FileBean> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, FileBean>() {
            /**
             * Per-holder setup done once at creation: bold name, visible checkbox, hidden action
             * icon.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(layoutInflater.inflate(R.layout.item_file_explorer, parent, false)).apply {
                    containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                    containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).visibility = View.VISIBLE
                    containerView.findViewById<IconFontTextView>(R.id.iftAction).visibility = View.GONE
                    itemView.setOnClickListener {
                        multipleChoiceWrapper.run {
                            // adapterPosition is taken against the RecyclerView's outer adapter
                            // and passed through getWrappedPosition with multipleChoiceWrapper so
                            // the toggle uses that wrapper's position; 0 is used when the
                            // RecyclerView has no adapter.
                            val itemPosition = requireView()
                                    .findViewById<RecyclerView>(R.id.recyclerView)
                                    .adapter
                                    ?.getWrappedPosition(multipleChoiceWrapper, this@apply.adapterPosition)
                                    ?: 0
                            setItemChecked(itemPosition, !isItemChecked(itemPosition))
                        }
                        // The title, toggle label and move button are refreshed after every toggle
                        // so they match the new selection.
                        setTitle(multipleChoiceWrapper.itemCheckedCount)
                        requireView().findViewById<IconFontTextView>(R.id.iftMoveTo).isEnabled = isMoveToEnable()
                    }
                }
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val item = get(position)
                holder.containerView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(item)
                holder.containerView.findViewById<TextView>(R.id.txtName).text = item.name
                // Only the first 16 characters of updateTime are shown; a 19-character timestamp
                // loses its last 3, while null or shorter values are left unchanged.
                var time = item.updateTime
                if (!time.isNullOrEmpty() && time.length >= 16) {
                    time = time.substring(0, 16)
                }
                // Size follows the time after three spaces with any "--" removed, so a size of
                // "--" leaves just the time and trailing spaces.
                if (item.size.isNotEmpty()) {
                    holder.containerView.findViewById<TextView>(R.id.txtTime).text =
                        String.format("%s   %s", time, item.size.replace("--", ""))
                } else {
                    holder.containerView.findViewById<TextView>(R.id.txtTime).text = time
                }
            }

            /**
             * Position-based ids let the move and delete handlers call adapter.get(id.toInt()).
             */
            override fun getItemId(position: Int): Long = position.toLong()
        }
    }

    /**
     * Outermost wrapper and the RecyclerView's adapter; the empty holder is added under the same
     * status value used in initView.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(headerAndFooterWrapper)
            // -2 is the empty status
            addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            )
        }
    }

    /**
     * The footer counts folders from the argument and files as the remainder; 10 items with
     * folderCount 3 show 3 folders and 7 files.
     */
    private val headerAndFooterWrapper by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(multipleChoiceWrapper)
            CacheViewHolder(
                layoutInflater.inflate(R.layout.layout_footer_file_explorer,
                    requireView().findViewById<RecyclerView>(R.id.recyclerView), false)
            ).let { footer ->
                val folderCount = arguments?.getInt(KEY_FOLDER_COUNT) ?: 0
                (footer.itemView as TextView).text =
                    String.format("共%d个文件夹，%d个文件", folderCount, files.size - folderCount)
                addFooter(2, footer)
            }
        }
    }

    /**
     * Hands the deleted ids back to the activity with operation "delete", then leaves the screen.
     */
    override fun showDelete(fileIds: ArrayList<String>) {
        activity?.setResult(
            Activity.RESULT_OK, Intent()
            .putExtra("operation", "delete")
            .putExtra("fileIds", fileIds)
        )
        activity?.onBackPressed()
    }

    /**
     * The result comes back in onActivityResult under REQUEST_MOVE_TO.
     */
    override fun showMove(moveIntent: Intent) {
        startActivityWithTransition(moveIntent, REQUEST_MOVE_TO)
    }

    /**
     * rootFolderId is empty when the argument is missing.
     */
    override fun createPresenter(): EditContract.Presenter {
        val rootFolderId = arguments?.getString(KEY_ROOT_ID).orEmpty()
        return EditPresenter(this, EditModule(), projectId, rootFolderId)
    }

    override fun initView() {
        // Runs before the list is filled, so adapter.itemCount is 0 here and the toggle shows the
        // select-all label.
        setTitle(0)
        requireView().findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_close))
            singleClick {
                activity?.onBackPressed()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(
                DrawableItemDecoration(
                    ContextCompat.getDrawable(getActivityOrThrowable() as Context, R.drawable.shape_divider_file_explorer)!!,
                    2
                )
            )
            // Assigning statusWrapper here builds the whole lazy wrapper chain.
            adapter = statusWrapper
        }
        adapter.refresh(files, null)
        // The empty status is chosen only after refresh, so it reflects the loaded files.
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
        requireView().findViewById<IconFontTextView>(R.id.iftToggleAll).singleClick {
            multipleChoiceWrapper.run {
                // If everything is checked, the selection is cleared; otherwise only unchecked
                // items are set. With an empty list both counts are 0, so clearChoices runs.
                if (itemCheckedCount == itemCount) {
                    clearChoices()
                } else {
                    for (i in 0 until itemCount) {
                        if (!isItemChecked(i)) setItemChecked(i, true)
                    }
                }
            }
            setTitle(multipleChoiceWrapper.itemCheckedCount)
            requireView().findViewById<IconFontTextView>(R.id.iftMoveTo).isEnabled = isMoveToEnable()
        }
        //需要权限的
        if (Permissions.hasWritePermission(projectId, "MOVE_FILE")) {
            requireView().findViewById<IconFontTextView>(R.id.iftMoveTo).visibility = View.VISIBLE
            requireView().findViewById<IconFontTextView>(R.id.iftMoveTo).singleClick {
                // With nothing selected a toast is shown and no request is made.
                if (multipleChoiceWrapper.itemCheckedCount == 0) {
                    ToastUtils.showToast("请选择要操作的文件", false)
                    return@singleClick
                }
                // Checked ids map back to beans; items whose icon equals "1000" form the folder
                // group and every other item the file group.
                multipleChoiceWrapper.checkedItemIds.map {
                    adapter.get(it.toInt())
                }.groupBy {
                    if (it.icon == "1000") "folder" else "file"
                }.run {
                    // A group with no members is passed as an empty list.
                    presenter.onMove(
                        getActivityOrThrowable() as Context,
                        ArrayList(this@run["folder"] ?: arrayListOf()),
                        ArrayList(this@run["file"] ?: arrayListOf())
                    )
                }
            }
        } else {
            requireView().findViewById<IconFontTextView>(R.id.iftMoveTo).visibility = View.GONE
        }
        // Delete follows the same permission and selection rules, but passes ids instead of beans
        // and asks for confirmation first.
        if (Permissions.hasWritePermission(projectId, "DELETE_FILE")) {
            requireView().findViewById<IconFontTextView>(R.id.iftDelete).visibility = View.VISIBLE
            requireView().findViewById<IconFontTextView>(R.id.iftDelete).singleClick {
                if (multipleChoiceWrapper.itemCheckedCount == 0) {
                    ToastUtils.showToast("请选择要操作的文件", false)
                    return@singleClick
                }
                //将删除文件夹和文件分开
                multipleChoiceWrapper.checkedItemIds.map {
                    adapter.get(it.toInt())
                }.groupBy {
                    if (it.icon == "1000") "folder" else "file"
                }.run {
                    showDeleteDialog(
                        arrayListOf<String>().apply {
                            addAll(this@run["folder"]?.map { bean -> bean.id }.orEmpty())
                        },
                        arrayListOf<String>().apply {
                            addAll(this@run["file"]?.map { bean -> bean.id }.orEmpty())
                        }
                    )
                }
            }
        } else {
            requireView().findViewById<IconFontTextView>(R.id.iftDelete).visibility = View.GONE
        }
    }

    /**
     * The label switches to deselect-all only when the list is non-empty and every item is
     * selected; 3 of 3 selected shows it, 0 of 0 does not.
     */
    private fun setTitle(selectedCount: Int) {
        requireView().findViewById<IconFontTextView>(R.id.iftTitle)
            .text = String.format("已选择%d个文件", selectedCount)
        val toggleCheckText = if (adapter.itemCount != 0 && selectedCount == adapter.itemCount) {
            "\n取消全选"
        } else {
            "\n全选"
        }
        requireView().findViewById<IconFontTextView>(R.id.iftToggleAll).text = toggleCheckText
        requireView().findViewById<IconFontTextView>(R.id.iftToggleAll)
            .setIcon(0, 18, R.string.icon_choice)

    }

    /**
     * Move is disabled when any checked item has icon "3000"; with nothing selected it stays
     * enabled.
     */
    private fun isMoveToEnable(): Boolean {
        return multipleChoiceWrapper
            .checkedItemIds
            .map { adapter.get(it.toInt()) }
            .find { it.icon == "3000" } == null
    }

    /**
     * Nothing is shown when fragmentManager is null, and only the positive button calls
     * presenter.onDelete.
     */
    private fun showDeleteDialog(folderIds: ArrayList<String>, fileIds: ArrayList<String>) {
        fragmentManager?.let {
            TitleAndMessageDialog.newInstance(
                "确认删除",
                "删除的文件可以在15天内通过律云Web版回收站进行还原",
                "删除",
                "取消"
            )
                .setOnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        presenter.onDelete(folderIds, fileIds)
                    }
                }.show(it, "delete")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_MOVE_TO -> {
                    // The move result data is passed on unchanged, and then the fragment closes.
                    activity?.setResult(Activity.RESULT_OK, data)
                    activity?.onBackPressed()
                }
                else -> {
                }
            }
        }
    }

    companion object {
        const val KEY_FILE_BEEN = "fileBeen"
        const val KEY_FOLDER_COUNT = "folderCount"
        private const val KEY_PROJECT_ID = "projectId"
        private const val KEY_ROOT_ID = "rootFolderId"
        private const val REQUEST_MOVE_TO = 0x01

        /**
         * Stores the four arguments that the lazy properties and createPresenter read back.
         */
        fun newInstance(
            projectId: String,
            rootFolderId: String,
            fileBeen: ArrayList<FileBean>,
            folderCount: Int
        ): EditFragment {
            return EditFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_PROJECT_ID, projectId)
                    putString(KEY_ROOT_ID, rootFolderId)
                    putParcelableArrayList(KEY_FILE_BEEN, fileBeen)
                    putInt(KEY_FOLDER_COUNT, folderCount)
                }
            }
        }
    }
}
