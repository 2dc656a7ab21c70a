/*
 * A dialog that lets the user browse one project's folders, loaded level by level from the
 * cooperate project service, and tick files to hand back to the caller. initView loads the root
 * listing. Tapping a folder calls loadProjectFile with push set, and the back button pops and
 * reloads without pushing. folderStack and nameStack record the path and always change together.
 * checkedFile persists across folder changes, so picks from several folders add up; the adapter
 * and updateButton both read it, and confirm passes it to resultListener.
 */
package com.sysator.cicada.cooperate.activity.create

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
import com.sysator.cicada.cooperate.entity.ProjectFileResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.FileIconUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_coop_select_project_file.*
import kotlinx.android.synthetic.main.item_coop_project_file.view.*
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Stack

/**
 * 功能描述: 选择项目文件弹窗
 */
class SelectProjectFileDialog : PresenterDialogFragment() {
    companion object {
        private const val PROJECT_ID = "project_id"

        /**
         * The project id goes into the arguments bundle, which Android restores when it recreates
         * the fragment.
         */
        fun newInstance(projectId: String) = SelectProjectFileDialog()
            .also {
                val args = Bundle().apply {
                    putString(PROJECT_ID, projectId)
                }
                it.arguments = args
            }
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_coop_select_project_file

    private val projectId: String by lazy {
        // Read on first use; a dialog built without newInstance throws here.
        arguments?.getString(PROJECT_ID) ?: throw NullPointerException()
    }

    private val fileAdapter: FileSelectAdapter by lazy { FileSelectAdapter() }

    private val disposables = CompositeDisposable()

    /**
     * 路径 - 文件夹id记录
     */
    private val folderStack = Stack<String?>()
    /**
     * Parallel to folderStack; the root entry is null, which the title shows as 关联文件.
     */
    private val nameStack = Stack<String?>()

    /**
     * Files are matched by fileId, and the list survives folder navigation.
     */
    internal val checkedFile = ArrayList<ProjectFileBean>()

    /**
     * Receives the dialog's own checkedFile list object rather than a copy.
     */
    var resultListener: ((ArrayList<ProjectFileBean>) -> Unit)? = null

    private val dateFormatter: SimpleDateFormat by lazy { SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()) }
    /**
     * Parses the server's updateTime text, which dateFormatter then shows as month, day and time.
     */
    private val dateParser: SimpleDateFormat by lazy {
        SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        )
    }

    override fun initView() {
        rvFile.layoutManager = LinearLayoutManager(requireContext())
        rvFile.adapter = fileAdapter

        iftBack.singleClick {
            // The button is only visible when the stack holds more than one entry, so the root
            // survives the pop; for example, [null, A, B] becomes [null, A], and A is reloaded.
            folderStack.pop()
            nameStack.pop()
            // This is set straight away so the button cannot be tapped again while the reload is
            // in flight; onNext sets it again after loading.
            iftBack.visibility = if (folderStack.size > 1) View.VISIBLE else View.INVISIBLE

            val folder = nameStack.peek()
            loadProjectFile(folderStack.peek(), folder, false)

            tvTitle.text = folder ?: "关联文件"
        }

        tvTitle.text = "关联文件"
        iftClose.singleClick { dismissAllowingStateLoss() }
        btnCancel.singleClick { dismissAllowingStateLoss() }
        btnConfirm.singleClick {
            resultListener?.invoke(checkedFile)
            dismissAllowingStateLoss()
        }

        // The root load pushes a null id and a null name, so a stack size of 1 means the root is
        // showing.
        loadProjectFile(null, null, true)
    }

    /**
     * The stacks and title change only in onNext, so a folder whose request fails is never entered
     * and the path stays as it was.
     */
    internal fun loadProjectFile(folderId: String?, name: String?, push: Boolean) {
        disposables.add(NetRequestFactory.createCooperateProjectService()
            .fetchProjectFiles(projectId, folderId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribeWith(object : DisposableSubscriber<ProjectFileResponse>() {
                override fun onStart() {
                    super.onStart()
                    this@SelectProjectFileDialog.showLoadingView(true)
                }

                override fun onNext(t: ProjectFileResponse?) {
                    val fileList = ArrayList<ProjectFileBean>()
                    // Folders are flagged and listed before files; either list may be null.
                    t?.folders?.let {
                        it.forEach { f -> f.isFolder = true }
                        fileList.addAll(it)
                    }
                    t?.files?.let {
                        it.forEach { f -> f.isFolder = false }
                        fileList.addAll(it)
                    }

                    // 仅展示文件夹和有扩展名的非 ocr 文件
                    val showFileList = fileList.filter { f ->
                        f.isFolder == true || f.extension?.endsWith("ocr", true) == false
                    }

                    // A file with a null extension fails the filter, because null == false is
                    // false. Extensions such as "OCR" are also dropped, because endsWith ignores
                    // case here.
                    fileAdapter.refresh(showFileList, null)
                    if (push) {
                        folderStack.push(folderId)
                        nameStack.push(name)
                        tvTitle.text = name ?: "关联文件"
                    }

                    // More than one entry means a subfolder is showing and back is possible.
                    if (folderStack.size > 1) {
                        iftBack.visibility = View.VISIBLE
                    } else {
                        iftBack.visibility = View.INVISIBLE
                    }
                }

                override fun onError(t: Throwable) {
                    this@SelectProjectFileDialog.showError(t)
                }

                override fun onComplete() {
                    this@SelectProjectFileDialog.showLoadingView(false)
                }
            }))
    }

    override fun onDestroyView() {
        // Disposing in-flight requests stops callbacks from touching views that are gone, and
        // clear keeps the container usable.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Shows the count, e.g. 确认(3) when three files are ticked.
     */
    internal fun updateButton() {
        if (checkedFile.size == 0) {
            btnConfirm.text = "确认"
        } else {
            btnConfirm.text = "确认(${checkedFile.size})"
        }
    }

    inner class FileSelectAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectFileBean>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_project_file, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            // The divider is hidden only under the last row.
            holder.containerView.divider.visibility =
                if (position == this.size() - 1) View.INVISIBLE else View.VISIBLE
            val item = get(position)

            // The icon is set on every bind because holders are reused across rows.
            holder.containerView.iftCheck.replaceIcon(0, getString(R.string.icon_checked))
            // Any row whose isFolder is not false gets the folder icon and never shows a check
            // mark.
            if (item.isFolder != false) {
                holder.containerView.tvFileName.text = item.name
                holder.containerView.iftCheck.visibility = View.INVISIBLE
                holder.containerView.ivFileIcon.setImageResource(R.mipmap.ic_file_dirctory)
            } else {
                // The check mark depends on a fileId match, so it stays right after the list is
                // refetched with new objects.
                holder.containerView.iftCheck.visibility =
                    if (checkedFile.any { it.fileId == item.fileId }) View.VISIBLE else View.INVISIBLE
                // The name and the extension are joined with no separator.
                holder.containerView.tvFileName.text = "${item.name}${item.extension}"
                holder.containerView.ivFileIcon.setImageResource(
                    FileIconUtils.mapFileIconBySuffix(item.extension ?: "")
                )
            }
            // tvTime shows updateTime parsed with the yyyy-MM-dd HH:mm:ss pattern, and is empty
            // when updateTime is absent.
            holder.containerView.tvTime.text = item.updateTime?.let { dateParser.parse(it) }
                ?.let { dateFormatter.format(it) } ?: ""

            // adapterPosition is read at click time, since the bound position can be stale.
            holder.itemView.singleClick {
                // 获取最新值
                get(holder.adapterPosition).let {
                    // 文件夹进入该文件夹的子文件列表
                    if (it.isFolder == true) {
                        loadProjectFile(it.folderId, it.name, true)
                    } else {
                        // Toggle: -1 means the file is not ticked, so it is added; otherwise it is
                        // removed. notifyItemChanged rebinds the row to redraw its check mark.
                        val index = checkedFile.indexOfFirst { f -> f.fileId == it.fileId }
                        if (index == -1) {
                            checkedFile.add(it)
                            notifyItemChanged(holder.adapterPosition)
                            updateButton()
                        } else {
                            checkedFile.removeAt(index)
                            updateButton()
                            notifyItemChanged(holder.adapterPosition)
                        }
                    }
                }
            }
        }
    }
}
