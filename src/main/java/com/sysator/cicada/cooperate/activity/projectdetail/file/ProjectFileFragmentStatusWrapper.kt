/*
 * Builds, on each call, a StatusWrapper bound to the fragment's file adapter and fills it with
 * three status views under integer keys. An empty-folder view under -2 has a button that opens the
 * upload menu. A load-failure view under -5 has a button that reloads the current folder. A blank
 * Space under -3 is selected as the starting status. Both action views come from the same global
 * holder inflated against the rvFileList RecyclerView and get the same styling, differing only in
 * icon, message, button text and click handler.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View

import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * Builds the status views (empty, error, content) of the project file list.
 */
internal class ProjectFileFragmentStatusWrapper(
        internal val fragment: ProjectFileFragment,
        private val presenter: () -> ProjectFilePresenter
) : () -> StatusWrapper<CacheViewHolder> {
    /**
     * Call this only once the fragment's view exists, since each holder finds rvFileList through
     * view!!, which throws when the view is null. Every call returns a new wrapper with fresh
     * holders.
     */
    override fun invoke(): StatusWrapper<CacheViewHolder> {
        val statusWrapper = StatusWrapper<CacheViewHolder>()
        statusWrapper.setClient(fragment.fileAdapter)

        // 空文件夹
        GlobeStatusViewHolder.globalSingleActionHolder2(fragment.view!!.findViewById<RecyclerView>(R.id.rvFileList)).apply {
            // The icon, message, blue border background and blue text colour are each set on this
            // holder's layout. The failure block below repeats the same styling so both action
            // buttons look alike.
            this.containerView.findViewById<IconFontTextView>(R.id.iftStatus).run {
                setIcon(0, 108, R.string.icon_no_file)
            }

            this.containerView.findViewById<TextView>(R.id.txtActionMessage).run {
                text = "上传一个文件吧，列表里还是空的哦！"
            }

            this.containerView.findViewById<Button>(R.id.txtAction).run {
                background = ResourcesCompat.getDrawable(
                        fragment.resources,
                        R.drawable.bg_btn_border_blue,
                        fragment.requireContext().theme
                )
            }

            this.containerView.findViewById<Button>(R.id.txtAction).run {
                setTextColor(
                        ResourcesCompat.getColor(
                                fragment.resources,
                                R.color.cooperate_color_fachan_blue,
                                fragment.requireContext().theme
                        )
                )
            }

            this.containerView.findViewById<Button>(R.id.txtAction).run {
                text = "上传文件"
            }

            this.containerView.findViewById<Button>(R.id.txtAction).singleClick(UploadClickHandler(fragment))
        }.run {
            // Registered under key -2; choosing -2 as the wrapper's current status shows this
            // view.
            statusWrapper.addStatusView(-2, this)
        }

        // 加载失败
        GlobeStatusViewHolder.globalSingleActionHolder2(fragment.view!!.findViewById<RecyclerView>(R.id.rvFileList)).apply {
            this.containerView.findViewById<IconFontTextView>(R.id.iftStatus).run {
                setIcon(0, 108, R.string.icon_network_error)
            }

            this.containerView.findViewById<TextView>(R.id.txtActionMessage).run {
                text = "加载失败，点击重试"
            }

            this.containerView.findViewById<Button>(R.id.txtAction).run {
                background = ResourcesCompat.getDrawable(
                        fragment.resources,
                        R.drawable.bg_btn_border_blue,
                        fragment.requireContext().theme
                )
            }

            this.containerView.findViewById<Button>(R.id.txtAction).run {
                setTextColor(
                        ResourcesCompat.getColor(
                                fragment.resources,
                                R.color.cooperate_color_fachan_blue,
                                fragment.requireContext().theme
                        )
                )
            }

            this.containerView.findViewById<Button>(R.id.txtAction).run {
                text = "重试"
            }

            // The project id, folder id and presenter are all read when the button is tapped, not
            // when the wrapper is built, so a retry reloads whichever folder is current at that
            // moment.
            this.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                presenter().loadProjectFiles(fragment.projectId, fragment.currentFolderId)
            }
        }.run {
            // Registered under key -5, kept apart from the empty view's -2.
            statusWrapper.addStatusView(-5, this)
        }

        // An empty Space fills key -3 and is made current right away, so a freshly built wrapper
        // shows nothing until another status is selected.
        statusWrapper.addStatusView(-3, CacheViewHolder(Space(fragment.requireContext())))
        statusWrapper.setCurrentStatus(-3)
        return statusWrapper
    }
}

/** The empty list's "上传文件" button opens the same upload menu as the toolbar. */
internal class UploadClickHandler(private val fragment: ProjectFileFragment) : (View) -> Unit {
    /**
     * The tapped view is ignored; the click only forwards to the fragment.
     */
    override fun invoke(view: View) = fragment.showUploadDialog()
}
