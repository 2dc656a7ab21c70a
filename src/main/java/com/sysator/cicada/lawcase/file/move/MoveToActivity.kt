/*
 * Lets the user browse a project's remote folders and choose where to move the files and folders
 * passed in the launching intent. Tapping a row pushes the current scroll position onto a stack
 * and asks the presenter for that folder. The presenter answers through showCurrentDirectory,
 * which pops the position again when the listing is a step back. Pressing move clears result and
 * asks the presenter to check for name conflicts. showMoveRepeat then shows one dialog per
 * conflict, collects choices in result and passes them to onMoveTo, and showMoveSuccess leaves the
 * screen through goBack.
 */
package com.sysator.cicada.lawcase.file.move

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_move_to.*
import kotlinx.android.synthetic.main.item_remote_directory_system.view.*
import kotlinx.android.synthetic.main.layout_dialog_file_move_repeat.view.*
import java.util.Stack

class MoveToActivity : PresenterActivity<MoveToContract.Presenter>(),
        MoveToContract.View {

    companion object {

        /**
         * Builds the launch intent; the four extra keys must match the ones createPresenter reads
         * back.
         */
        fun open(context: Context, projectId: String, rootFolderId: String, movingFolderBeen: ArrayList<FileBean>, movingFileBeen: ArrayList<FileBean>) =
                Intent(context, MoveToActivity::class.java)
                        .putExtra("projectId", projectId)
                        .putExtra("rootFolderId", rootFolderId)
                        .putExtra("movingFolderBeen", movingFolderBeen)
                        .putExtra("movingFileBeen", movingFileBeen)

    }

    /**
     * Once goBack sets this, onBackPressed no longer steps up a folder and always uses the default
     * back handling.
     */
    private var isReturn = false

    override fun getContentViewLayoutId() = R.layout.activity_move_to

    /**
     * Gets one entry per folder entered by tapping, and showCurrentDirectory pops one when the
     * presenter reports a previous listing.
     */
    internal var positions = Stack<Int>()

    /**
     * Built lazily and never set directly on the list: initView wraps it in a StatusWrapper, which
     * becomes the RecyclerView's adapter.
     */
    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, FileBean>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val bean = get(position)
                holder.containerView.imgIcon.loadFileIcon(bean)
                holder.containerView.txtName.text = bean.name
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = CacheViewHolder(layoutInflater.inflate(R.layout.item_remote_directory_system, parent, false))
                holder.itemView.singleClick {
                    // Taps are ignored while isLoading() is true, so no position is pushed unless
                    // a folder request is made.
                    if (isLoading()) {
                        return@singleClick
                    }
                    val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                    val findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    // Saves the last visible index so going back can scroll to it; for example, if
                    // rows 0 to 11 are visible, 11 is pushed and later passed to
                    // scrollToPosition(11).
                    positions.push(findLastVisibleItemPosition)
                    presenter.onNext(get(holder.adapterPosition))
                    // A newly entered folder is shown from its first row.
                    recyclerView.scrollToPosition(0)
                }
                return holder
            }
        }
    }

    override fun showCurrentDirectory(list: List<FileBean>, previous: Boolean) {
        adapter.refresh(list, null)
        // Only a previous listing with a saved position pops the stack; a forward listing, or an
        // empty stack, scrolls to 0.
        recyclerView.scrollToPosition(if (previous && positions.isNotEmpty()) positions.pop() ?: 0 else 0)

        recyclerView.adapter?.let {
            // Unwrap nested adapter wrappers until the StatusWrapper is reached
            var wrapped: RecyclerView.Adapter<*>? = it
            // Walks down through AbsAdapterWrapper layers until it reaches the StatusWrapper; if
            // the chain ends without one, the next statement throws.
            while (wrapped is AbsAdapterWrapper<*> && wrapped !is StatusWrapper<*>) {
                wrapped = wrapped.wrappedAdapter
            }
            val wrapper = wrapped as? StatusWrapper<*>
                    ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
            // Status -2 is the empty-folder view registered in initView, and is requested only
            // when the new listing has no items.
            wrapper.setCurrentStatusIf(-2) { list.isEmpty() }
        }
    }

    override fun showDirectoryMessage(message: String) {
        txtBottomMessage.text = message
    }

    override fun showPath(fileName: String) {
        txtPath.text = fileName
        // Hides the back arrow when the shown path is exactly the root-folder label.
        iftActionLeft.visibility = if (fileName == "项目根目录") View.GONE else View.VISIBLE
    }

    override fun showMoveSuccess(currentFolderId: String) {
        // An empty id becomes null, so goBack sets no activity result.
        goBack(if (currentFolderId.isNotEmpty()) currentFolderId else null)
    }

    /**
     * src[i] is the item being moved and dest[i] is the same-named item already in the target, so
     * a dialog is shown only when both lists have the same size. Each button either recurses with
     * startPosition + 1 or sends result to onMoveTo. At startPosition == src.size the walk has
     * gone past the last pair and returns.
     */
    override fun showMoveRepeat(currentFolderId: String, src: ArrayList<FileBean>, dest: ArrayList<FileBean>, startPosition: Int) {
        if (startPosition == src.size) {
            return
        }
        if (src.size == dest.size) {
            val holder = CacheViewHolder(layoutInflater.inflate(R.layout.layout_dialog_file_move_repeat, recyclerView, false))
            val dialog = AlertDialog.Builder(this, R.style.Dialog_Global)
                    .setView(holder.itemView)
                    .create()
            holder.containerView.txtNegative.singleClick {
                dialog.dismiss()
                // With the box checked, every item from startPosition to the end is added with
                // false; for example, size 3 and start 1 adds items 1 and 2.
                if (holder.containerView.iftCheckBox.isActivated) {
                    result.addAll(src.subList(startPosition, src.size).map { it to false })
                    presenter.onMoveTo(result)
                } else {
                    result.add(src[startPosition] to false)
                    // Unchecked: only the current item is added; the last item triggers the move,
                    // and any earlier item moves on to the next dialog.
                    if (startPosition == src.size - 1) {
                        presenter.onMoveTo(result)
                    } else {
                        showMoveRepeat(currentFolderId, src, dest, startPosition + 1)
                    }
                }
            }
            holder.containerView.txtPositive.singleClick {
                dialog.dismiss()
                // A visible but unchecked box moves on to the next item without adding anything.
                // Otherwise the box is hidden or checked, and whatever result already holds is
                // sent, but only when it is non-empty.
                if (holder.containerView.iftCheckBox.visibility == View.VISIBLE && !holder.containerView.iftCheckBox.isActivated) {
                    showMoveRepeat(currentFolderId, src, dest, startPosition + 1)
                } else if (result.isNotEmpty()) {
                    presenter.onMoveTo(result)
                }
            }
            val bean = src[startPosition]
            holder.containerView.imgOldIcon.setImageResource(getDrawableId(bean.icon))
            holder.containerView.txtOldName.text = bean.name
            holder.containerView.txtOldTime.text = String.format("正在移动  %s", bean.createTime.replace("-", "."))
            val newBean = dest[startPosition]
            holder.containerView.imgNewIcon.setImageResource(getDrawableId(newBean.icon))
            holder.containerView.txtNewName.text = newBean.name
            holder.containerView.txtNewTime.text = String.format("同名文件  %s", newBean.createTime.replace("-", "."))
            // The box appears only when items remain after the current one: with size 3 it shows
            // at start 0 and 1, but not at 2.
            holder.containerView.layoutCheckBox.visibility = if (src.size - 1 > startPosition) View.VISIBLE else View.GONE
            // The count includes the current item: size 3 at start 1 gives 2.
            holder.containerView.txtHint.text = "其他" + (src.size - startPosition) + "个文件采取同样操作"
            holder.containerView.iftCheckBox.apply {
                // 如果CheckBox是显示的，默认为选中状态
                if (holder.containerView.layoutCheckBox.visibility == View.VISIBLE) {
                    // Keeps isActivated and the icon in step; both click handlers read
                    // isActivated, not the icon.
                    isActivated = true
                    replaceIcon(0, getString(R.string.icon_checked_round))
                }
                singleClick {
                    if (it.isActivated) {
                        it.isActivated = false
                        replaceIcon(0, getString(R.string.icon_unchecked_round))
                    } else {
                        it.isActivated = true
                        replaceIcon(0, getString(R.string.icon_checked_round))
                    }
                }
            }
            dialog.show()
        }
    }

    /**
     * Accumulates (item, flag) pairs for the whole conflict walk; it is cleared each time move
     * is pressed.
     */
    private val result by lazy { ArrayList<Pair<FileBean, Boolean>>() }

    /**
     * Hides the path and bottom bar and makes the list fill its parent, leaving a 48dp top margin.
     */
    override fun showMoveToEnable(enable: Boolean) {
        txtPath.visibility = View.GONE
        bottomView.visibility = View.GONE
        recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                .apply { topMargin = WindowUtils.dip2Px(48f) }
    }

    /**
     * Looks up a drawable named ic_file_ plus the suffix; getIdentifier returns 0 when no such
     * resource exists, and that case falls back to ic_file_2009.
     */
    private fun getDrawableId(suffix: String) =
            resources.getIdentifier("ic_file_$suffix", "drawable", packageName).run {
                if (this > 0) {
                    this
                } else {
                    R.drawable.ic_file_2009
                }
            }

    /**
     * Reads the extras under the same keys that open writes.
     */
    override fun createPresenter(): MoveToContract.Presenter =
            MoveToPresenter(this, MoveToModule(),
                    intent.getStringExtra("projectId"),
                    intent.getStringExtra("rootFolderId"),
                    intent.getParcelableArrayListExtra("movingFolderBeen"),
                    intent.getParcelableArrayListExtra("movingFileBeen"))

    override fun initView() {
        iftTitle.text = "选择目标文件夹"

        iftActionLeft.visibility = View.GONE
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_left_allow))
        iftActionLeft.singleClick { onBackPressed() }

        iftActionRight.setIcon(0, 14, getString(R.string.icon_close))
        iftActionRight.singleClick { goBack(null) }

        txtMoveTo.text = "移动"
        txtMoveTo.singleClick {
            // Clears the choices from any earlier conflict walk so they are not sent again with
            // this one.
            result.clear()
            presenter.onCheckRepeatInfo()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(
                DrawableItemDecoration(ContextCompat.getDrawable(this, R.drawable.shape_divider_file_explorer)!!, 1))
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Registers three status views: -2 for an empty folder, -5 for a network error, and -3 for
        // a blank Space. The blank view is the starting status until the first listing arrives.
        val wrapper = StatusWrapper<CacheViewHolder>()
        wrapper.setClient(adapter)
        wrapper.addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_file))
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "移动到当前文件夹"
        })
        wrapper.addStatusView(-5, GlobeStatusViewHolder.globalNetworkError(recyclerView))
        wrapper.addStatusView(-3, CacheViewHolder(Space(this)))
        wrapper.currentStatus = -3
        recyclerView.adapter = wrapper
    }

    override fun showError(t: Throwable?) {
        // A network error shows the -5 page only when the list has no items, so a loaded folder
        // stays visible. Every other error goes to the base handling.
        if (t?.isNetWorkError() == true) {
            //当适配器内容为空时，显示断网页面。
            recyclerView.adapter?.let {
                var wrapped: RecyclerView.Adapter<*>? = it
                while (wrapped is AbsAdapterWrapper<*> && wrapped !is StatusWrapper<*>) {
                    wrapped = wrapped.wrappedAdapter
                }
                val wrapper = wrapped as? StatusWrapper<*>
                        ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
                wrapper.setCurrentStatusIf(-5) { adapter.isEmpty() }
            }
        } else {
            super.showError(t)
        }
    }

    private fun goBack(currentFolderId: String?) {
        // Set before onBackPressed so the override goes straight to the default back handling
        // instead of stepping up a folder.
        isReturn = true
        if (!currentFolderId.isNullOrEmpty()) {
            // An activity result is set only when a folder id is given, as on a successful move;
            // closing with the right icon passes null and sets none.
            setResult(Activity.RESULT_OK, Intent().putExtra("operation", "moveTo").putExtra("changedFolderId", currentFolderId))
        }
        onBackPressed()
    }

    override fun onBackPressed() {
        // Back first walks up the folder tree while the presenter says a previous level exists;
        // only then does it leave the screen.
        if (!isReturn && presenter.canPrevious()) {
            presenter.onPrevious()
        } else {
            super.onBackPressed()
        }
    }
}
