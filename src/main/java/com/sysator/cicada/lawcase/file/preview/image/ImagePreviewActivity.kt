/*
 * Shows the Picture items passed in the starting Intent as full-width horizontal pages that snap
 * one at a time, with the current item's name in a title bar. A page tap (through the adapter
 * callback or onClick) calls toggle, which slides the title bar out or back in. Each slide also
 * posts a runnable that switches the system UI flags and the window background between immersive
 * black and the normal window colour. When the delete button is shown and its checks pass, a
 * confirm dialog hands the current Picture to the presenter, and showDelete records it, removes it
 * from the adapter and refreshes the title. Pressing back returns RESULT_OK with the pictures
 * deleted so far.
 */
package com.sysator.cicada.lawcase.file.preview.image

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ActivityUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import kotlinx.android.synthetic.main.activity_file_image_preview.*
import java.util.ArrayList

@Suppress("DEPRECATION")
class ImagePreviewActivity : PresenterActivity<ImagePreviewContract.Presenter>(), ImagePreviewContract.View,
        View.OnClickListener {

    /**
     * Pictures the presenter reported as deleted, in that order; onBackPressed returns them to the
     * caller.
     */
    private val delete =ArrayList<Picture>()

    /**
     * One Handler queues both runnables, so each animation start can drop the other's pending
     * runnable before posting its own.
     */
    private val mHideHandler = Handler()
    /**
     * Runs when the hide animation starts: sticky immersive full screen with hidden navigation, on
     * a black window background.
     */
    @SuppressLint("InlinedApi")
    private val mHideRunnable = Runnable {
        recyclerView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
    }

    /**
     * Read once, on first use. A missing extra becomes an empty string, which is still passed to
     * every Permissions check.
     */
    private val projectId by lazy {
        intent.getStringExtra("projectId") ?: ""
    }
    /**
     * Reverses mHideRunnable: the layout stays behind the system bars, the bars show again, and
     * the themed window background colour comes back.
     */
    private val mShowRunnable = Runnable {
        recyclerView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.setBackgroundDrawable(ColorDrawable((ContextCompat.getColor(this,R.color.colorWindowBackground))))
    }

    /**
     * Starts true, as the bar is shown at first, so the first tap calls hide(); it changes only when an animation ends.
     */
    private var mVisible: Boolean = true
    /**
     * Built lazily on first access and filled with the Intent's picture list; its lambda lets a
     * page tap call toggle.
     */
    private val adapter by lazy {
        ImagePreviewAdapter({ toggle() }, this).apply {
            refresh(intent.getParcelableArrayListExtra(EXTRA_IMAGES), null)
        }
    }

    override fun initView() {

        titleBar.run {
            // The title bar is drawn under the status bar, so it is 48dp plus the status bar
            // height tall, and its top padding grows by the same amount to keep its icons below
            // the status bar.
            val statusBarHeight = ActivityUtils.getStatusHeight(this@ImagePreviewActivity)
            layoutParams.height = WindowUtils.dip2Px(48f) + statusBarHeight
            setPadding(paddingStart, paddingTop + statusBarHeight, paddingEnd, paddingBottom)
            requestLayout()
        }

        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.setOnClickListener { onBackPressed() }

       iftActionRight.run {
           // The delete button shows only when the caller passed "FileSystem" as from and the user
           // has DELETE_FILE on projectId; otherwise it stays GONE with no icon or listener.
           visibility = if (intent.getStringExtra("from")=="FileSystem"&&
               Permissions.hasWritePermission(projectId,"DELETE_FILE")){
               View.VISIBLE
           }else{
               View.GONE
           }
           if (visibility == View.VISIBLE){
               setIcon(0, 14, R.string.icon_delete)
               singleClick {
                   // At tap time a PRO_FILE check is also needed; without it the tap ends, showing
                   // a toast only when shouldToast allows it.
                   if (!Permissions.hasWritePermission(projectId, "PRO_FILE")) {
                       if (Permissions.shouldToast(projectId)) {
                           ToastUtils.showToast("你没有操作权限")
                       }
                       return@singleClick
                   }

                   val manager = (recyclerView.layoutManager as LinearLayoutManager)
                   // With PagerSnapHelper one page fills the view, so the first visible position
                   // is the page on screen; -1 on an empty list falls outside the range and
                   // nothing happens.
                   val index = manager.findFirstVisibleItemPosition()
                   if (index in 0 until adapter.itemCount) {
                      showDeleteDialog(adapter[index])
                   }
               }
           }

        }
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@ImagePreviewActivity, LinearLayoutManager.HORIZONTAL, false)
            // These are the same flags as mShowRunnable, so the first layout matches the shown-bar
            // state that mVisible starts in.
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            adapter = this@ImagePreviewActivity.adapter
        }
        // A missing or out-of-range position leaves the list on its first page, and the title
        // stays unset until the first scroll.
        val index = intent.getIntExtra(EXTRA_POSITION, 0)
        if (index in 0 until (recyclerView.adapter?.itemCount ?: 0)) {
            recyclerView.scrollToPosition(index)
            iftTitle.text = adapter[index].name
        }

        // Snaps each fling to a single page, turning the horizontal list into a pager.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The title updates on every scroll state change, idle included, so after scrolling
            // stops it names the page that settled.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val manager = (recyclerView.layoutManager as LinearLayoutManager)
                val index = manager.findFirstVisibleItemPosition()
                if (index in 0 until adapter.itemCount) {
                    iftTitle.text = adapter[index].name
                }
            }
        })
    }

    private fun showDeleteDialog(picture: Picture){
        // Only the positive button reaches the presenter; cancelling or dismissing the dialog
        // changes nothing.
        TitleAndMessageDialog.newInstance("确认删除","删除的文件可以在15天内通过示例Web版回收站进行还原","删除","取消")
                .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        presenter.onDelete(picture)
                    }
                }).show(supportFragmentManager,"delete")
    }

    internal fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    /**
     * Slides the bar up by its own height over 400 ms. mVisible turns false and the bar goes GONE
     * only at the end, so a tap during the slide calls hide again.
     */
    private fun hide() {
        ViewCompat.animate(titleBar)
                .setDuration(UI_ANIMATION_DELAY.toLong())
                .translationY(-titleBar.height.toFloat())
                .setListener(object : ViewPropertyAnimatorListener {

                    override fun onAnimationStart(view: View) {
                        mHideHandler.removeCallbacks(mShowRunnable)
                        mHideHandler.post(mHideRunnable)
                    }

                    override fun onAnimationEnd(view: View) {
                        mVisible = false
                        titleBar.visibility = View.GONE
                    }

                    override fun onAnimationCancel(view: View) {}
                })
                .start()

    }

    /**
     * The bar is made VISIBLE before it animates back to 0, so the slide can be seen; mVisible
     * turns true only when the animation ends.
     */
    private fun show() {
        titleBar.visibility = View.VISIBLE
        ViewCompat.animate(titleBar)
                .setDuration(UI_ANIMATION_DELAY.toLong())
                .translationY(0f)
                .setListener(object : ViewPropertyAnimatorListener {

                    override fun onAnimationStart(view: View) {
                        mHideHandler.removeCallbacks(mHideRunnable)
                        mHideHandler.post(mShowRunnable)
                    }

                    override fun onAnimationEnd(view: View) {
                        mVisible = true
                    }


                    override fun onAnimationCancel(view: View) {}
                })
                .start()
    }


    override fun onClick(v: View) {
        toggle()
    }

    override fun getContentViewLayoutId() = R.layout.activity_file_image_preview

    override fun createPresenter() = ImagePreviewPresenter(this, ImagePreviewModule())

    /**
     * The result is set before super finishes the activity. It is RESULT_OK even when nothing was
     * deleted, in which case the list is empty.
     */
    override fun onBackPressed() {
       setResult(Activity.RESULT_OK,Intent().putParcelableArrayListExtra(EXTRA_IMAGES,delete))
        super.onBackPressed()
    }

    companion object {

        private val EXTRA_IMAGES= "image_paths"
        private const val EXTRA_POSITION= "position"

        /**
         * Used as the animation duration in milliseconds, not as a delay.
         */
        private const val UI_ANIMATION_DELAY = 400

        /**
         * Returns an Intent instead of starting the activity, so the caller chooses how to launch
         * it and can read the deleted list from the result.
         */
        fun open(context: Context, paths: ArrayList<Picture>, position: Int, from:String = "",projectId:String = ""): Intent =
                Intent(context, ImagePreviewActivity::class.java).putParcelableArrayListExtra(EXTRA_IMAGES, paths).putExtra("projectId",projectId).putExtra(EXTRA_POSITION, position).putExtra("from",from)
    }

    /**
     * A failed delete does nothing. If the last picture was removed, back is pressed at once and
     * the full deleted list is returned. Otherwise the title is refreshed after 100 ms, so the
     * first visible position is read after the list has updated following the removal.
     */
    override fun showDelete(picture: Picture, success: Boolean) {
        if(success){
            delete.add(picture)
            adapter.remove(picture)
            if(adapter.itemCount==0){
                onBackPressed()
            }else{
                recyclerView.postDelayed({
                    val manager = (recyclerView.layoutManager as LinearLayoutManager)
                    val index = manager.findFirstVisibleItemPosition()
                    if (index in 0 until adapter.itemCount) {
                        iftTitle.text = adapter[index].name
                    }
                },100)
            }
        }
    }
}
