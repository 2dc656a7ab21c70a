/*
 * Shows a set of pictures in a three-column grid where the user reorders them by long-press
 * dragging and removes them, then returns the new order to the caller. The pictures live in one
 * list adapter. A footer wrapper appends a tips row to it, and a status wrapper around that can
 * show an empty view; the RecyclerView sees only the outermost wrapper. The list comes from the
 * launching or new intent, or from the saved state after recreation. It is written back as a
 * result only when the confirm action is tapped.
 */
package com.sysator.cicada.tools.ocr.upload.sort

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.branezo.recyclerviewhelper.touchevent.MutableListAdapterImpl
import com.branezo.recyclerviewhelper.touchevent.PlaceHolderItemTouchUIUtilImpl
import com.branezo.recyclerviewhelper.touchevent.addOnItemLongClickListener
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.ocr.upload.Picture
import com.sysator.cicada.utils.VibratorUtil
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView

class SortActivity : BaseActivity() {

    // Only the first deletion asks for confirmation
    internal var isStartDelete: Boolean = true

    companion object {

        private const val EXTRA_PICTURE = "pictures"

        /**
         * Only builds the intent; the caller starts it and reads the reordered list back from the
         * result extra under the same key, which is present only with RESULT_OK.
         */
        fun open(context: Context, pictures: ArrayList<Picture>): Intent {
            return Intent(context, SortActivity::class.java)
                .putExtra(EXTRA_PICTURE, pictures)
        }

    }

    /**
     * Built on first use in initView. Drag flags cover all four directions so an item can move
     * across both grid rows and columns; the second flag argument is 0.
     */
    private val itemTouchHelper by lazy {
        ItemTouchHelper(MutableListAdapterImpl(ItemTouchHelper.LEFT or
                ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            .apply {
                val itemTouchUIUtil = PlaceHolderItemTouchUIUtilImpl()
                itemTouchUIUtil.setRadius(WindowUtils.dip2Px(8f))
                itemTouchUIUtil.setElevation(WindowUtils.dip2Px(14f))
                // A 1×1 bitmap filled with the window background colour is given as the
                // placeholder image.
                itemTouchUIUtil.setPlaceHolder(
                    Bitmap.createBitmap(
                        intArrayOf(
                            ContextCompat.getColor(
                                this@SortActivity,
                                R.color.colorWindowBackground
                            )
                        ), 1, 1, Bitmap.Config.ARGB_4444
                    )
                )
                setItemTouchUIUtil(itemTouchUIUtil)
            })
    }

    /**
     * Holds the pictures themselves, so its itemCount excludes the footer and status rows; delete,
     * the saved state and the result all read or change this list.
     */
    private val adapter: AutoRefreshAdapter<CacheViewHolder, Picture> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, Picture>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(
                    layoutInflater.inflate(R.layout.item_ocr_upload_sort, parent, false)
                ).apply {
                    // The listener is set once per created holder and passes that holder to delete
                    // at click time, so a recycled holder removes whatever picture it currently
                    // shows.
                    containerView.findViewById<View>(R.id.iftDelete).singleClick {
                        // The flag is cleared only once the dialog is confirmed, so later deletions
                        // skip confirmation after the first confirmed one.
                        if (isStartDelete) {
                            TitleAndMessageDialog.newInstance("删除", "是否删除照片", "确认", "取消")
                                .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        isStartDelete = false
                                        delete(this)
                                    }
                                }).show(supportFragmentManager, null)
                        } else {
                            delete(this)
                        }
                    }
                }
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                // Only the picture's uri is bound, and setImageURI runs on each bind.
                holder.containerView.findViewById<ImageView>(R.id.imgPicture)
                    .setImageURI(this[position].uri)
            }
        }
    }

    /**
     * Appends one tips row under key 2 after the pictures. The row is inflated against the
     * RecyclerView, so the first access must come after the content view is set.
     */
    private val headerAndFooterWrapper by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(adapter)

            addFooter(
                2,
                CacheViewHolder(
                    layoutInflater.inflate(
                        R.layout.layout_footer_ocr_upload_tips,
                        findViewById<RecyclerView>(R.id.recyclerView),
                        false
                    )
                )
            )
        }
    }

    /**
     * Outermost adapter, with key -2 as the empty view. Every change to the list below is followed
     * by setCurrentStatusIf(-2) with adapter.isEmpty() as the condition.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(headerAndFooterWrapper)

            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_picture)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).setText("暂无图片")
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The key matches onSaveInstanceState; if nothing was saved under it, only the empty
            // check runs.
            savedInstanceState.getParcelableArrayList<Picture>("data")?.let {
                adapter.refresh(it, null)
            }
            statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
        } else {
            // The list from the intent is used only on a fresh start, so a restored list is kept.
            getPictureFromIntent(intent)
        }
    }

    /**
     * A new intent replaces the whole list, dropping any reordering and deletions not yet
     * confirmed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getPictureFromIntent(intent)
    }

    private fun getPictureFromIntent(intent: Intent) {
        val pictures = intent.getParcelableArrayListExtra<Picture>(EXTRA_PICTURE)
        adapter.refresh(pictures, null)
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies the adapter's current order, so reordering survives recreation. isStartDelete is
        // not saved, so the first deletion after recreation asks for confirmation again.
        outState.putParcelableArrayList("data", ArrayList(adapter))
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_ocr_upload
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft)
            .apply {
                setIcon(0, 14, R.string.icon_close)
                singleClick {
                    // No list is returned.
                    setResult(Activity.RESULT_CANCELED)
                    onBackPressed()
                }
            }

        findViewById<IconFontTextView>(R.id.iftTitle).text = "排序"

        findViewById<IconFontTextView>(R.id.iftActionRight)
            .apply {
                setIcon(0, 18, R.string.icon_ensure)
                setTextColor(ContextCompat.getColor(this@SortActivity, R.color.colorAccent))
                singleClick {
                    // The copy reflects the dragged order and the deletions made so far.
                    setResult(
                        Activity.RESULT_OK, Intent()
                            .putParcelableArrayListExtra(
                                EXTRA_PICTURE,
                                ArrayList(adapter)
                            )
                    )
                    onBackPressed()
                }
            }

        findViewById<RecyclerView>(R.id.recyclerView)
            .apply {
                // Three columns; the span lookup sizes each position against the RecyclerView's
                // own adapter.
                layoutManager = GridLayoutManager(this@SortActivity, 3).apply {
                    isAutoMeasureEnabled = true
                    // The last item (the footer) spans the whole row
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // Here adapter is the RecyclerView's, which is statusWrapper, so
                            // itemCount includes the footer. With 4 pictures the count is 5, so
                            // position 4 (the footer) takes all 3 spans while each picture takes
                            // 1.
                            return if (position == (adapter?.itemCount ?: 0) - 1) 3 else 1
                        }
                    }
                }
                addItemDecoration(
                    SortItemDecoration().apply {
                        setStartAndEndDecoration(WindowUtils.dip2Px(14f))
                        setTopAndBottomDecoration(WindowUtils.dip2Px(10f))
                        setHorizontalMiddleDecoration(WindowUtils.dip2Px(10f))
                        setVerticalMiddleDecoration(WindowUtils.dip2Px(10f))
                    }
                )
                // Accessing statusWrapper here builds the wrapper chain if it isn't built yet.
                adapter = statusWrapper
                itemTouchHelper.attachToRecyclerView(this)

                addOnItemLongClickListener { _, viewHolder ->
                    if (viewHolder.itemViewType == 0) {
                        itemTouchHelper.startDrag(viewHolder)
                        VibratorUtil.Vibrate(this@SortActivity, 200)
                    }
                }
            }
    }

    /**
     * The holder's position is in the outermost adapter's terms, so getWrappedPosition translates
     * it through the wrappers into an index in the picture list. A missing adapter or any result
     * outside 0 until itemCount makes the call do nothing.
     */
    internal fun delete(holder: CacheViewHolder) {
        // Map the outer adapter position to the picture adapter's position
        val position = findViewById<RecyclerView>(R.id.recyclerView).adapter?.let {
            getWrappedPosition(it, adapter, holder.adapterPosition)
        }?.takeIf { it in 0 until adapter.itemCount }
        if (position != null) {
            adapter.removeAt(position)
            // Rechecks emptiness so that removing the last picture can switch to the empty view.
            statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
        }
    }
}
