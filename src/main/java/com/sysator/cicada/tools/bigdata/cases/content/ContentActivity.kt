/*
 * Shows one case's content in a RecyclerView driven by ContentAdapter, which the presenter fills
 * through showContent. A directory list in a right-side popup jumps the main list to a group
 * header. A shared scroll listener slides the two floating buttons partly off-screen and dims them
 * while the list moves, then restores them when scrolling stops. The same listener shows the
 * back-to-top button only from the third group onward. The related-documents button appears only
 * when the presenter reports a related case.
 */
package com.sysator.cicada.tools.bigdata.cases.content

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.tools.bigdata.cases.document.RelatedDocActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.RightPopWindow

class ContentActivity : PresenterActivity<ContentContract.Presenter>(), ContentContract.View {
    companion object {
        /**
         * ArrayList is Serializable, so keyword travels as a Serializable extra and showContent
         * reads it back with getSerializableExtra; createPresenter reads caseId and uuid under the
         * same keys, so the names must stay in sync.
         */
        fun getIntent(context: Context, id: String, uuid: String, keyword: ArrayList<Triple<String, String, String>>): Intent {
            return Intent(context, ContentActivity::class.java).putExtra("caseId", id).putExtra("uuid", uuid)
                .putExtra("keyword", keyword)
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_case_content

    private val adapter: ContentAdapter by lazy { ContentAdapter(this@ContentActivity) }

    /**
     * Each item pairs the text shown in the row with a group index that ContentAdapter maps to the
     * group's header position; the list is refilled every time the popup opens.
     */
    private val directoryAdapter: AutoRefreshAdapter<CacheViewHolder, Pair<String, Int>> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, Pair<String, Int>>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                (holder.itemView as TextView).text = get(position).first
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = CacheViewHolder(layoutInflater.inflate(R.layout.item_legal_content_diretory, parent, false))
                //点击目录
                singleClick(holder.itemView) {
                    // The parent's adapter may differ from directoryAdapter, so the holder
                    // position is converted relative to directoryAdapter; with no adapter
                    // attached, the first directory entry is used.
                    val position = ((parent as RecyclerView).adapter?.getWrappedPosition(directoryAdapter, holder.adapterPosition)) ?: 0
                    val item = get(position)
                    val groupHeaderPosition = adapter.getPositionForGroupHeader(item.second)
                    // scrollToPosition only brings the header into view, not necessarily to the
                    // top, which is why the delayed adjustment below follows.
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(groupHeaderPosition)
                    // Align the group header with the top once the jump has been laid out
                    findViewById<RecyclerView>(R.id.recyclerView).postDelayed({

                        // After 50 ms the jump has been laid out; scrolling by the header view's
                        // top offset puts it flush with the top, and if its holder is not yet
                        // bound the offset is 0 and nothing moves.
                        var firstEntryView : View? = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(groupHeaderPosition)?.itemView
                        findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0,firstEntryView?.top ?: 0)

                        // The button is forced visible here because the jump gives no scroll
                        // callbacks that would show it, and state 0 (SCROLL_STATE_IDLE) slides
                        // both floating buttons back to rest.
                        findViewById<IconFontTextView>(R.id.iftFloatingAction1).visibility = View.VISIBLE
                        findViewById<IconFontTextView>(R.id.iftFloatingAction1).requestLayout()
                        onScrollListener.onScrollStateChanged(findViewById<RecyclerView>(R.id.recyclerView),0)
                    }, 50)
                    popWindow.popupWindow.dismiss()
                }
                return holder
            }
        }
    }
    /**
     * tranDisable is true while the buttons are at rest. The slide-out start action clears it and
     * the slide-in start action sets it again, so repeated non-idle states during one gesture do
     * not restart the slide-out.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        var tranEnable = true
        var tranDisable = true
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Idle: re-enable both buttons and animate them to translationX 0 and alpha 1 over 100
            // ms, cancelling any running slide-out first so the two animations do not fight.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                findViewById<IconFontTextView>(R.id.iftFloatingAction1).isEnabled = true
                ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction1)).cancel()
                ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction1))
                    .withStartAction { tranDisable = true;tranEnable = false }
                    .translationX(0f).alpha(1f).setDuration(100).start()
                findViewById<IconFontTextView>(R.id.iftFloatingAction).isEnabled = true
                ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction)).cancel()
                ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction)).translationX(0f).alpha(1f).setDuration(100).start()
            } else {
                val margin1 = (findViewById<IconFontTextView>(R.id.iftFloatingAction1).layoutParams as ViewGroup.MarginLayoutParams).marginEnd
                val margin2 = (findViewById<IconFontTextView>(R.id.iftFloatingAction).layoutParams as ViewGroup.MarginLayoutParams).marginEnd
                // Both buttons move by the same distance, the larger of marginEnd plus half width.
                // For example, margins 16 and 16 with widths 48 and 60 give 40 and 46, so both
                // shift 46 px.
                val translation = Math.max((margin1 + findViewById<IconFontTextView>(R.id.iftFloatingAction1).width / 2).toFloat(), (margin2 + findViewById<IconFontTextView>(R.id.iftFloatingAction).width / 2).toFloat())
                // Disabled while the list moves, so taps on the shifted, dimmed buttons do nothing
                // until the idle state re-enables them.
                findViewById<IconFontTextView>(R.id.iftFloatingAction1).isEnabled = false
                findViewById<IconFontTextView>(R.id.iftFloatingAction).isEnabled = false
                if (tranDisable) {
                    // Only the visible back-to-top button is animated here, and only its start
                    // action clears tranDisable.
                    if (findViewById<IconFontTextView>(R.id.iftFloatingAction1).visibility == View.VISIBLE) {

                        ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction1)).cancel()
                        ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction1)).withStartAction { tranDisable = false;tranEnable = true }.translationX(translation).alpha(0.5f).setDuration(100).start()
                    }
                    ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction)).cancel()
                    ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftFloatingAction)).translationX(translation).alpha(0.5f).setDuration(100).start()
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // Group indices 0 and 1 hide the back-to-top button; any first visible item in group 2
            // or later shows it.
            val visibility = if (adapter.getGroupPositionForPosition(position) >= 2) View.VISIBLE else View.GONE

            if (visibility != findViewById<IconFontTextView>(R.id.iftFloatingAction1).visibility) {
                // A newly shown button copies the related-documents button's current offset and
                // alpha, so it appears in the same slid-out or resting state instead of jumping.
                findViewById<IconFontTextView>(R.id.iftFloatingAction1).translationX = findViewById<IconFontTextView>(R.id.iftFloatingAction).translationX
                findViewById<IconFontTextView>(R.id.iftFloatingAction1).alpha = findViewById<IconFontTextView>(R.id.iftFloatingAction).alpha
                findViewById<IconFontTextView>(R.id.iftFloatingAction1).visibility = visibility
            }
        }
    }
    /**
     * Anchored on the main list. The init block runs once when the lazy value is first created, so
     * the directory list's layout manager and adapter are attached a single time.
     */
    private val popWindow: RightPopWindow by lazy {
        RightPopWindow(
            findViewById<ViewGroup>(R.id.recyclerView),
            R.layout.layout_lagel_content_directory
        ).apply {
            init {

                it.contentView.findViewById<RecyclerView>(R.id.recyclerViewDirectory).layoutManager = LinearLayoutManager(this@ContentActivity)
                it.contentView.findViewById<RecyclerView>(R.id.recyclerViewDirectory).adapter = directoryAdapter
            }
        }
    }

    override fun initView() {
        //返回
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_left_allow)

        singleClick(findViewById<IconFontTextView>(R.id.iftActionLeft)) {
            onBackPressed()
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "案例详情"

        //目录
        findViewById<IconFontTextView>(R.id.iftActionRight).setIcon(0, 14, R.string.icon_todo_mode_task)
        singleClick(findViewById<IconFontTextView>(R.id.iftActionRight)) {

            // The directory entries are fetched again from the presenter on each opening, so they
            // reflect whatever content was last loaded.
            popWindow.show {
                directoryAdapter.refresh(presenter.getDirectories(), null)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@ContentActivity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // This listener controls both the back-to-top button's visibility and the slide animations
        // of both floating buttons.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(onScrollListener)


        findViewById<IconFontTextView>(R.id.iftFloatingAction1).setIcon(0, 16, R.string.icon_title_drag_up)
        // Starts hidden; onScrolled decides when it appears.
        findViewById<IconFontTextView>(R.id.iftFloatingAction1).visibility = View.GONE
        // After jumping to the top, the idle handler restores the buttons, and hiding the button
        // matches what onScrolled would decide for group 0.
        singleClick(findViewById<IconFontTextView>(R.id.iftFloatingAction1)) {
            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            onScrollListener.onScrollStateChanged(findViewById<RecyclerView>(R.id.recyclerView),0)
            it.visibility = View.GONE
        }

        findViewById<IconFontTextView>(R.id.iftFloatingAction).text = "关联\n文书"
        findViewById<IconFontTextView>(R.id.iftFloatingAction).textSize = 14f
        // Hidden until showContent knows whether a related case exists.
        findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
        singleClick(findViewById<IconFontTextView>(R.id.iftFloatingAction)) {
            startActivity(RelatedDocActivity.getIntent(this@ContentActivity, presenter.getUUID()))
        }
    }

    override fun createPresenter(): ContentContract.Presenter {
        // The presenter receives the case id and uuid passed in through getIntent.
        return ContentPresenter(this, ContentModule(), intent.getStringExtra("caseId"), intent.getStringExtra("uuid"))
    }

    /**
     * Both lists are cleared and refilled before changeDataSet, so the adapter rebuilds from laws,
     * keyword and content set together; the keyword extra is read again on every call.
     */
    override fun showContent(content: List<ContentResult>) {
        adapter.laws.clear()
        adapter.laws.addAll(presenter.getLaws())
        adapter.keyword = intent.getSerializableExtra("keyword") as ArrayList<Triple<String, String, String>>

        adapter.content.clear()
        adapter.content.addAll(content)
        adapter.changeDataSet()

        // Re-evaluated on every content load, so the button can also disappear again.
        findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = if (presenter.hasRelatedCase()) View.VISIBLE else View.GONE
    }

    /**
     * Shown when the presenter reports a notice; the text comes from the big_data_notify resource.
     */
    override fun showNotify() {
        ToastUtils.showToast(getString(R.string.big_data_notify))
    }

    override fun showError(t: Throwable?) {
        // HTTP 400 failures show the big_data_tips toast instead of the default handling; all
        // other errors, including null, go to the base class.
        if (t is Http400Exception) {
            ToastUtils.showToast(getString(R.string.big_data_tips))
        } else {
            super.showError(t)
        }
    }
}
