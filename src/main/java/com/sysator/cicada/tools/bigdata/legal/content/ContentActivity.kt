/*
 * Shows the detail screen for one legal document, loaded by a presenter that gets the document id
 * from the launch intent. When the content arrives, showContent puts it in ContentAdapter,
 * refreshes the list and shows the directory button only if the presenter reports directories. The
 * activity exposes its adapters, popup and scroll listener as public fields.
 * ContentDirectoryAdapter uses them to jump to a section, and ContentScrollListener uses them to
 * show, slide and fade the floating back-to-top button.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.RightPopWindow

/**
 * 法律的详情界面
 */
class ContentActivity : PresenterActivity<ContentContract.Presenter>(), ContentContract.View {
    companion object {
        /**
         * These extra keys must match the ones read back in createPresenter (id) and in the
         * adapter's lazy initialiser (searchType, keyword).
         */
        fun getIntent(context: Context, id: String, searchType: String, keyword: String) = Intent(
            context,
            ContentActivity::class.java
        ).putExtra("id", id).putExtra("searchType", searchType).putExtra("keyword", keyword)
    }

    /**
     * A missing id becomes an empty string rather than null.
     */
    override fun createPresenter() = ContentPresenter(this, ContentModule(), intent.getStringExtra("id") ?: "")

    override fun getContentViewLayoutId() = R.layout.activity_legal_content

    /**
     * Created eagerly and shared, because the floating button and ContentDirectoryAdapter replay
     * the idle state on it by hand.
     */
    val onScrollListener = ContentScrollListener(this)

    /**
     * Lazy because the intent is not attached yet while the activity's fields are initialised.
     */
    val adapter: ContentAdapter by lazy {
        ContentAdapter(
            this,
            intent.getStringExtra("searchType"),
            intent.getStringExtra("keyword")
        )
    }

    val directoryAdapter by lazy { ContentDirectoryAdapter(this) }

    /**
     * Built on first use, anchored to the main list, with its own list fed by directoryAdapter.
     */
    val popWindow by lazy {
        RightPopWindow(findViewById(R.id.recyclerView), R.layout.layout_lagel_content_directory).apply {
            init {
                it.contentView.findViewById<RecyclerView>(R.id.recyclerViewDirectory).apply {
                    layoutManager = LinearLayoutManager(this@ContentActivity)
                    adapter = directoryAdapter
                }
            }
        }
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "法规详情"
        }

        // Stays hidden until showContent finds directories; each opening reloads the directory
        // list from the presenter.
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            visibility = View.GONE
            setIcon(0, 14, R.string.icon_todo_mode_task)
            singleClick {
                popWindow.show {
                    directoryAdapter.refresh(presenter.getDirectories(), null)
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ContentActivity)
            adapter = this@ContentActivity.adapter

            addOnScrollListener(onScrollListener)
        }

        // Back-to-top button, hidden until ContentScrollListener sees the list reach group 2 or
        // later.
        findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, R.string.icon_title_drag_up)
            visibility = View.GONE
            singleClick {
                this@ContentActivity.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                // This replay has to come before the button is hidden below, since the listener
                // ignores state changes while the button is GONE. It cancels any running slide-out
                // and resets the slide flags.
                onScrollListener.onScrollStateChanged(
                    this@ContentActivity.findViewById(R.id.recyclerView),
                    RecyclerView.SCROLL_STATE_IDLE
                )

                it.visibility = View.GONE
            }
        }
    }

    override fun showContent(content: ContentResponse) {
        adapter.contentResponse = content
        adapter.notifyDataSetChanged()

        // For example, an empty directory list keeps the button hidden, so the popup can never
        // open empty.
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility =
            if (presenter.getDirectories().isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun showNotify() {
        ToastUtils.showToast(getString(R.string.big_data_notify))
    }

    override fun showError(t: Throwable?) {
        // A 400 response shows a fixed tip; every other error goes to the default handling.
        if (t is Http400Exception) {
            ToastUtils.showToast(getString(R.string.big_data_tips))
        } else {
            super.showError(t)
        }
    }
}
