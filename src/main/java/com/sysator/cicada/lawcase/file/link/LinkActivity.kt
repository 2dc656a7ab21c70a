/*
 * Lets the user browse a project's file tree and check files to link to a target, then returns the
 * checked FileBeans as the activity result. Three adapters are chained: statusWrapper wraps
 * multipleChoiceWrapper, which wraps adapter. statusWrapper swaps in placeholder, empty or
 * network-error views, multipleChoiceWrapper tracks checked rows by stable id, and adapter binds
 * each FileBean. Tapping a row whose icon is "1000" calls presenter.onNext and pushes the scroll
 * position, while other rows toggle their check. The presenter answers through showPath,
 * showCurrentDirectory and showError, and the back key steps up a level until canPrevious() is
 * false.
 */
package com.sysator.cicada.lawcase.file.link

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_link.*
import kotlinx.android.synthetic.main.item_link.view.*
import java.util.Locale
import java.util.Stack

class LinkActivity : PresenterActivity<LinkContract.Presenter>(), LinkContract.View {
    companion object {
        const val RESPONSE_FILES = "files"
        const val FROM_TASK_DETAIL = 1
        /**
         * newIntent sets no "from" extra, so createPresenter reads FROM_TASK_DETAIL as the
         * default; targetId may be null and is passed on to LinkPresenter as it is.
         */
        fun newIntent(
            context: Context,
            projectId: String,
            targetId: String? = null,
            targetName: String
        ): Intent {
            return Intent(context, LinkActivity::class.java)
                .putExtra("projectId", projectId)
                .putExtra("targetId", targetId)
                .putExtra("targetName", targetName)
        }
    }

    private var from: Int = 0
    /**
     * Set only by goBack, so onBackPressed closes the screen instead of stepping up one level.
     */
    private var isFinish = false
    /**
     * An empty name makes updateMessage leave out the "关联至" part of the bottom text.
     */
    private val targetName: String by lazy {
        intent.getStringExtra("targetName") ?: ""
    }
    // first visible positions of the parent directories, restored when going back
    private var positions = Stack<Int>()
    private val adapter: AutoRefreshAdapter<CacheViewHolder, FileBean> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, FileBean>() {

            /**
             * Ids equal positions, so the checkedItemIds of multipleChoiceWrapper are row indexes
             * into this list. For that reason the choices are cleared whenever the list is
             * replaced.
             */
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun onBindViewHolder(
                viewHolder: CacheViewHolder,
                position: Int
            ) {
                val item = get(position)
                viewHolder.containerView.iftCheckBox.apply {
                    // INVISIBLE keeps the checkbox's space in the layout, so "1000" rows stay
                    // aligned with checkable rows.
                    visibility = if (item.icon == "1000") {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                }
                viewHolder.containerView.apply {
                    imgIcon.loadFileIcon(item)
                    txtName.text = item.name
                    // The size is shown only if it is non-empty and not "--". Size "--" with
                    // updateTime "T" gives "  T", which trims to "T"; size "12KB" gives "12KB  T".
                    txtTime.text = "${item.size.run {
                        if (isNotEmpty() && this != "--") {
                            this
                        } else {
                            null
                        }
                    } ?: ""}  ${item.updateTime}".trim()
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): CacheViewHolder {
                return CacheViewHolder(this@LinkActivity.layoutInflater.inflate(R.layout.item_link, parent, false)).also { viewHolder ->
                    viewHolder.itemView.singleClick {
                        // Turns the outer statusWrapper position into an index in this adapter,
                        // falling back to 0 if the RecyclerView has no adapter.
                        val wrappedPosition = (parent as RecyclerView).adapter.run {
                            if (this != null) {
                                getWrappedPosition(
                                    this,
                                    this@LinkActivity.adapter,
                                    viewHolder.adapterPosition
                                )
                            } else {
                                0
                            }
                        }
                        val clickBean = get(wrappedPosition)
                        if (clickBean.icon == "1000") {
                            // The order matters here: the first visible row is saved before the
                            // list is cleared, so showCurrentDirectory can restore it on the way
                            // back. Choices are dropped because their ids are positions in the old
                            // list, and status -3 shows a blank Space until the presenter delivers
                            // new rows.
                            this@LinkActivity.presenter.onNext(clickBean)
                            val firstVisibleItemPosition =
                                (parent as RecyclerView).layoutManager.run {
                                    (this as LinearLayoutManager).findFirstVisibleItemPosition()
                                }
                            this@LinkActivity.positions.push(firstVisibleItemPosition)
                            this@LinkActivity.multipleChoiceWrapper.clearChoices()
                            this@LinkActivity.adapter.clear()
                            this@LinkActivity.statusWrapper.currentStatus = -3
                        } else {
                            // Toggles using the holder's adapterPosition, which is the position
                            // multipleChoiceWrapper itself sees.
                            this@LinkActivity.multipleChoiceWrapper.setItemChecked(
                                viewHolder.adapterPosition,
                                !this@LinkActivity.multipleChoiceWrapper.isItemChecked(
                                    viewHolder.adapterPosition
                                )
                            )
                        }
                        // Runs after either branch, so the selected count in the bottom text stays
                        // current.
                        updateMessage()
                    }
                }
            }
        }
    }
    /**
     * Stable ids are switched on because checked rows are tracked and later read back as item ids.
     */
    private val multipleChoiceWrapper: MultipleChoiceWrapper<CacheViewHolder> by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {
            init {
                client = this@LinkActivity.adapter
                setHasStableIds(true)
            }

            /**
             * Partial-payload binding only repaints the checkbox state before delegating, so a
             * check toggle does not need a full row rebind.
             */
            override fun onBindViewHolder(
                viewHolder: CacheViewHolder,
                position: Int,
                payloads: MutableList<Any>
            ) {
                viewHolder.containerView.iftCheckBox.apply {
                    isActivated = isItemChecked(position)
                    replaceIcon(
                        0,
                        getString(
                            if (isActivated) {
                                R.string.icon_checked_round
                            } else {
                                R.string.icon_unchecked_round
                            }
                        )
                    )
                }
                super.onBindViewHolder(viewHolder, position, payloads)
            }

            /**
             * super runs first so the inner adapter binds the row. The checkbox's activated state
             * and icon are then set from the choice state, overriding nothing but the icon.
             */
            override fun onBindViewHolder(viewHolder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(viewHolder, position)
                viewHolder.containerView.iftCheckBox.apply {
                    isActivated = isItemChecked(position)
                    replaceIcon(
                        0,
                        getString(
                            if (isActivated) {
                                R.string.icon_checked_round
                            } else {
                                R.string.icon_unchecked_round
                            }
                        )
                    )
                }
            }
        }
    }
    /**
     * Status codes used in this class: -3 is a blank Space shown while a level loads, -2 is the
     * empty view with the file icon and message, and -5 is the shared network-error view.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            client = multipleChoiceWrapper
            addStatusView(-3, CacheViewHolder(Space(this@LinkActivity)))
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                    0,
                    70,
                    R.string.icon_no_file
                )
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无文件"
            })
            addStatusView(-5, GlobeStatusViewHolder.globalNetworkError(recyclerView))
        }
    }

    override fun createPresenter(): LinkContract.Presenter {
        from = intent.getIntExtra("from", FROM_TASK_DETAIL)
        // Shows the initial text with a count of zero before any row is checked.
        updateMessage()
        return LinkPresenter(
            this,
            LinkModule(),
            intent.getStringExtra("projectId"),
            intent.getStringExtra("targetId")
        )
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_link
    }

    override fun initView() {
        iftActionLeft.apply {
            setIcon(
                0,
                14,
                R.string.icon_left_allow
            )
            visibility = View.GONE
            singleClick {
                onBackPressed()
            }
        }
        iftTitle.text = "选择关联文件"
        iftActionRight.apply {
            setIcon(
                0,
                14,
                R.string.icon_close
            )
            singleClick {
                goBack()
            }
        }
        txtLink.apply {
            text = "关联"
            singleClick {
                // Taps with nothing checked are ignored, so onLink always receives at least one
                // file.
                if (this@LinkActivity.multipleChoiceWrapper.itemCheckedCount == 0)
                    return@singleClick
                // Each checked id is a position, so it maps straight back to a FileBean through
                // adapter.get.
                this@LinkActivity.presenter.onLink(
                    this@LinkActivity.multipleChoiceWrapper.checkedItemIds
                        .map { this@LinkActivity.adapter.get(it.toInt()) }
                        .toCollection(ArrayList())
                )
            }
        }
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@LinkActivity)
            addItemDecoration(
                DrawableItemDecoration(
                    getDrawable(R.drawable.shape_divider_file_explorer)!!,
                    1
                )
            )
            // Only the outermost wrapper is attached; the two inner adapters are reached through
            // its client chain.
            adapter = this@LinkActivity.statusWrapper
        }
    }

    override fun showPath(filename: String) {
        txtPath.text = filename
        // The left arrow is hidden only when the path text equals the root label.
        iftActionLeft.visibility = if (filename == "项目根目录") {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun showCurrentDirectory(files: ArrayList<FileBean>, previous: Boolean) {
        adapter.refresh(files, null)
        // The empty view is chosen only when the refreshed list has no rows.
        statusWrapper.setCurrentStatusIf(-2) {
            adapter.isEmpty()
        }
        // Restores the saved row only when previous is true and the stack is non-empty. For
        // example, after opening a folder from row 7, going back pops 7. Any other load scrolls to
        // 0.
        recyclerView.scrollToPosition(
            takeIf { previous && positions.isNotEmpty() }
                ?.positions
                ?.pop()
                ?: 0
        )
    }

    override fun showLinkSuccess(fileIds: ArrayList<FileBean>?) {
        // The checked beans go back to the caller under RESPONSE_FILES, and goBack then closes the
        // screen instead of stepping up a level.
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(RESPONSE_FILES, fileIds))
        goBack()
    }

    override fun showError(t: Throwable?) {
        // An IllegalStateException with the message "noTemplate" shows the empty view and a toast.
        // A network error shows the error view only if no rows are loaded. All other errors fall
        // through to the base handler.
        if ((t as? IllegalStateException)?.message == "noTemplate"){
            statusWrapper.setCurrentStatusIf(-2) {
                adapter.isEmpty()
            }
            ToastUtils.showToast("该项目无文件可选择")
        }else if (t != null && t.isNetWorkError()) {
            statusWrapper.setCurrentStatusIf(-5) {
                adapter.isEmpty()
            }
        } else {
            super.showError(t)
        }
    }

    private fun goBack() {
        // Set before onBackPressed so that method takes the finishing branch.
        isFinish = true
        onBackPressed()
    }

    private fun updateMessage() {
        // With 2 checked rows and a non-empty targetName the text reads "已选择：2    关联至：<name>".
        // When the name is empty the format has only %d, and the extra argument is ignored.
        txtBottomMessage.text = String.format(
            Locale.CHINESE,
            "已选择：%d    ${if (targetName.isNotEmpty())"关联至：%s" else ""}",
            multipleChoiceWrapper.itemCheckedCount,
            targetName
        )
    }

    override fun onBackPressed() {
        // Finishes when goBack was called or the presenter reports no parent level. Otherwise it
        // clears the choices, because their position ids belong to the current list, refreshes the
        // count, and asks the presenter for the previous level.
        if (isFinish || !presenter.canPrevious()) {
            super.onBackPressed()
        } else {
            multipleChoiceWrapper.clearChoices()
            updateMessage()
            presenter.onPrevious()
        }
    }
}
