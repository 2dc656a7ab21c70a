/*
 * Lets the user browse a project's folder tree and pick a destination for moving files and
 * folders. Navigation lives in fileStack: every load with push set adds the opened folder at the
 * head, and going back pops it and reloads the new head without pushing. The presenter's
 * onFolderLoaded callback refreshes the list, toggles the back button and rebuilds the path hint.
 * The move button sends the head folder as the destination, and on success the dialog closes and
 * runs the listener given to setResultListener.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.fragment_coop_move_file_dialog.view.*
import kotlinx.android.synthetic.main.item_coop_project_file.view.*
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale

/**
 * Description: 移动文件或文件夹
 */
class MoveFileDialog : PresenterDialogFragment(), MoveFileContract.View {

    private val fileAdapter by lazy { DestFolderAdapter() }

    private val moveFilePresenter by lazy { MoveFilePresenter(this, MoveFileModule()) }

    /**
     * Listener stored by setResultListener; stays null until that is called, in which case a
     * successful move only closes the dialog.
     */
    private var block: (() -> Unit)? = null

    /**
     * 已进入的项目文件夹栈
     */
    private val fileStack = LinkedList<ProjectFileBean?>()

    /**
     * 项目id
     */
    private val projectId: String? by lazy { arguments?.getString(PROJECT_ID) }

    /**
     * 需要移动的文件夹 在目标文件夹列表中隐藏
     */
    private val folders: ArrayList<String>? by lazy { arguments?.getStringArrayList(FOLDER_IDS) }


    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_move_file_dialog
    }

    override fun unsubscribePresenter() {
        super.unsubscribePresenter()
        // Paired with subscribePresenter so the presenter follows the fragment's subscription
        // lifecycle.
        moveFilePresenter.unSubscribe()
    }


    override fun subscribePresenter() {
        super.subscribePresenter()
        moveFilePresenter.subscribe()
    }

    override fun initView() {
        // The stack head is the folder being shown, so popping it leaves the parent on top; push
        // is false because that parent is already in the stack.
        view!!.iftBack.singleClick {
            fileStack.pop()
            moveFilePresenter.loadProjectFolder(projectId, fileStack.peek(), false)
        }

        view!!.tvTitle.text = "选择目标文件夹"

        view!!.iftClose.singleClick { dismiss() }

        view!!.iftMoveTo.run {
            setIcon(0, 14, R.string.icon_move)
            singleClick {
                val fileIds = arguments?.getStringArrayList(FILE_IDS)
                // The head of the stack is the folder being shown, so that is the destination; if
                // the head entry is null, or the stack is empty, null is sent as the destination
                // id.
                val destFolderId = fileStack.peek()?.folderId
                moveFilePresenter.moveFile(fileIds, folders, destFolderId, projectId)
            }
        }

        view!!.rvFolders.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = fileAdapter
        }

        // The first load passes no parent and pushes, so the stack then holds one entry for the
        // project root.
        moveFilePresenter.loadProjectFolder(projectId, null, true)
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * 项目文件夹 加载成功
     * @param push true 将parentFolder压入fileStack
     * @param parentFolder 当前加载的父文件夹信息
     */
    override fun onFolderLoaded(folderList: ArrayList<ProjectFileBean>?,
                                parentFolder: ProjectFileBean?,
                                push: Boolean) {
        // Only forward navigation pushes; back navigation reloads an entry that is already on the
        // stack.
        if (push) fileStack.push(parentFolder)
        // Keeps only folders whose id is not in the list being moved, so a folder cannot be chosen
        // as a destination for itself.
        fileAdapter.refresh(folderList?.filter { folders?.contains(it.folderId) == false }?.toCollection(ArrayList()) ?: arrayListOf(), null)
        // One entry means the root is shown and there is nowhere to go back to.
        if (fileStack.size <= 1) {
            // 隐藏返回按钮
            view!!.iftBack.visibility = View.INVISIBLE
        } else {
            // 显示返回按钮
            view!!.iftBack.visibility = View.VISIBLE
        }
        updateDestFolderText()
    }

    /**
     * 监听移动结果
     * @param block 移动成功后回调
     */
    fun setResultListener(block: () -> Unit) {
        this.block = block
    }

    override fun onMoveFileSuccess() {
        // Closes the dialog before invoking the listener, so the listener runs with the dialog
        // already dismissed.
        dismiss()
        block?.invoke()
    }

    /**
     * 更新目标文件夹文字
     */
    private fun updateDestFolderText() {
        val builder = StringBuilder()
        builder.append("目标文件夹：")
        // Builds the path from the stack depth: 1 gives the root label only, 2 gives root/name,
        // and 4 gives root/.../name with the name taken from the head. The "/..." check comes
        // before the name so the ellipsis sits between them.
        if (fileStack.size >= 1) {
            builder.append("项目根目录文件夹")
        }
        if (fileStack.size >= 3) {
            builder.append("/...")
        }
        if (fileStack.size >= 2) {
            builder.append("/").append(fileStack.peek()?.name)
        }
        view!!.tvDestFolderHint.text = builder.toString()
    }


    inner class DestFolderAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectFileBean>() {
        private val dateFormatter by lazy { SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()) }
        private val dateParser by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_project_file, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val file = get(position)
            holder.containerView.iftCheck.visibility = View.GONE
            holder.containerView.divider.visibility = View.VISIBLE
            holder.containerView.tvFileName.text = file.name
            // Cleared first because holders are reused, so a row without a parsable time would
            // otherwise keep the previous row's text.
            holder.containerView.tvTime.text = ""
            file.updateTime?.let {
                // Converts the server's full timestamp into a short month-day and hour-minute
                // label; text that does not match the pattern makes SimpleDateFormat.parse throw
                // ParseException.
                dateParser.parse(it)?.let { date ->
                    holder.containerView.tvTime.text = dateFormatter.format(date)
                }
            }

            holder.containerView.ivFileIcon.setImageResource(R.mipmap.ic_file_dirctory)
            holder.itemView.singleClick {
                // Opening a folder pushes it, which makes it the new move destination and shows
                // the back button.
                moveFilePresenter.loadProjectFolder(projectId, file, true)
            }
        }
    }

    companion object {
        private const val FILE_IDS = "file_ids"
        private const val FOLDER_IDS = "folder_ids"
        private const val PROJECT_ID = "project_id"

        /**
         * Use this to create the dialog, because the fields read their ids from these argument
         * keys.
         */
        fun newInstance(files: ArrayList<String>,
                        folders: ArrayList<String>,
                        projectId: String): MoveFileDialog {
            val bundle = Bundle()
            bundle.putStringArrayList(FILE_IDS, files)
            bundle.putStringArrayList(FOLDER_IDS, folders)
            bundle.putString(PROJECT_ID, projectId)
            return MoveFileDialog().apply { arguments = bundle }
        }
    }
}
