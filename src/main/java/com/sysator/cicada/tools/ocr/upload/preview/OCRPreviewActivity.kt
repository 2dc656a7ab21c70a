/*
 * Shows a list of OCR pictures in a swipeable pager and lets the user delete, re-crop, retake or
 * reorder them, or send them on to upload. The working list lives in the adapter's data, and each
 * full replacement of that list builds a fresh adapter so the pager redraws every page. The
 * camera, sort and crop screens hand back changed lists through onActivityResult, which rebuilds
 * the pager from them. Leaving by back returns the current list as RESULT_OK under the "pictures"
 * extra, so the caller sees deletions and edits, while a child result of 34 is passed up and
 * closes this screen too.
 */
package com.sysator.cicada.tools.ocr.upload.preview

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.tools.ocr.camera.CameraActivity
import com.sysator.cicada.tools.ocr.crop.CameraImageCropActivity
import com.sysator.cicada.tools.ocr.upload.Picture
import com.sysator.cicada.tools.ocr.upload.perfect.PerfectInformationActivity
import com.sysator.cicada.tools.ocr.upload.sort.SortActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow
import kotlinx.android.synthetic.main.activity_preview.*
import java.io.File

/**
 * 图片预览界面
 */
class OCRPreviewActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Keeps the "n/m" label in step with the page the user swiped to.
        setPositionAndCount(position, pagerAdapter.count)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_preview
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val pictures = intent.getParcelableArrayListExtra<Picture>(EXTRA_PICTURES)
        // An empty list clears the pager and closes the screen, handing an empty list back to the
        // caller.
        if (pictures == null || pictures.isEmpty()) {
            setData(pictures, 0)
            onBackPressed()
        } else {
            // Without a position extra the last picture is shown, e.g. 5 pictures open on index 4;
            // open() omits the extra when given -1.
            setData(pictures, intent.getIntExtra(EXTRA_POSITION, pictures.size - 1))
        }
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.setOnClickListener {
            onBackPressed()
        }
        iftTitle.text = "预览图片"
        iftActionRight.setIcon(0, 14, R.string.icon_more)
        iftActionRight.setOnClickListener {
            val popupWindow = TopSingleChoicePopupWindow()
            // Item 0 retakes the current page; any other index opens sorting.
            popupWindow.create(this, arrayListOf("重拍", "排序"))
            // -1 leaves no menu item marked as checked.
            popupWindow.setCheckedPosition(-1)
            popupWindow.setItemCheckedListener {
                when (it) {
                    0 -> {
                        val intent =
                            CameraActivity.open(this, pagerAdapter.data, viewPager.currentItem)
                        startActivityWithTransition(intent, REQUEST_RECAPTURE)
                    }
                    else -> {
                        val intent = SortActivity.open(this, pagerAdapter.data)
                        startActivityWithTransition(intent, REQUEST_SORT)
                    }
                }
            }
            popupWindow.show(titleBar)
        }
        // Keeps two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(this)

        iftEdit.setOnClickListener {
            // Guards against an empty pager, where currentItem 0 is not a valid index.
            val position = viewPager.currentItem.takeIf { it in 0 until pagerAdapter.count }
            if (position != null) {
                val data = pagerAdapter.data[position]
                if (data != null) {
                    // Cropping needs the original file; if it is gone, the page is removed only
                    // when the cropped copy is missing too, so a picture with a surviving crop
                    // stays viewable.
                    if (data.resource.isEmpty() || !File(data.resource).exists()) {
                        ToastUtils.showToast("原图被删除或被清理", false)
                        //无文件
                        if (data.crop.isEmpty() || !File(data.crop).exists()) {
                            delete()
                        }
                    } else {
                        startActivityWithTransition(
                            CameraImageCropActivity.open(
                                this@OCRPreviewActivity, data, viewPager.currentItem
                            ), REQUEST_EDIT
                        )
                    }
                }
            }
        }
        iftDelete.setOnClickListener {
            // Deletion runs only on the positive button.
            val dialog = TitleAndMessageDialog.newInstance("删除", "确定删除照片？", "确定", "取消")
                .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        delete()
                    }
                })
            dialog.show(supportFragmentManager, null)
        }
        iftCapture.setOnClickListener {
            onBackPressed()
        }
        iftUpload.setOnClickListener {
            // A picture counts as usable if either its crop or its original file still exists.
            val newList = ArrayList<Picture>()
            for (picture in pagerAdapter.data) {
                if (picture.crop.isNotEmpty() && File(picture.crop).exists()
                    || picture.resource.isNotEmpty() && File(picture.resource).exists()
                ) {
                    newList.add(picture)
                }
            }
            val list = newList
            val size = list.size
            // No usable pictures: the list is cleared and an empty list goes back to the caller.
            if (size == 0) {
                ToastUtils.showToast("照片被删除", false)
                pagerAdapter.addAll(null)
                onBackPressed()
            } else {
                // 只有部分照片失效时才询问是否继续上传
                if (size !in 1 until pagerAdapter.count) {
                    startActivityWithTransition(
                        PerfectInformationActivity.open(this, ArrayList(newList)),
                        REQUEST_UPLOAD
                    )
                } else {
                    // The pager is rebuilt with the unchanged list before asking; either button
                    // then narrows it to the usable pictures.
                    val newPagerAdapter = ImagePreviewAdapter()
                    newPagerAdapter.addAll(pagerAdapter.data)
                    viewPager.adapter = newPagerAdapter
                    pagerAdapter = newPagerAdapter
                    val dialog = TitleAndMessageDialog.newInstance(
                        "继续上传",
                        "照片被删除，是否继续上传？",
                        "确定",
                        "取消"
                    )
                        .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    startActivityWithTransition(
                                        PerfectInformationActivity.open(
                                            this,
                                            ArrayList<Picture>(list)
                                        )
                                    )
                                    // After upload starts, the pager also drops the missing
                                    // pictures.
                                    pagerAdapter.addAll(ArrayList(list))
                                    val position = viewPager.currentItem
                                        .takeIf { it in 0 until pagerAdapter.count } ?: 0
                                    viewPager.currentItem = position
                                }
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    pagerAdapter.addAll(ArrayList(list))
                                    val position = viewPager.currentItem
                                        .takeIf { it in 0 until pagerAdapter.count } ?: 0
                                    viewPager.currentItem = position

                                }
                                else -> {
                                }
                            }
                        })
                    dialog.show(supportFragmentManager, null)
                }
            }

        }

        var pictures = intent.getParcelableArrayListExtra<Picture>(EXTRA_PICTURES)
        // A missing extra is treated as an empty list, which closes the screen at once.
        pictures = pictures ?: ArrayList()
        if (pictures.isEmpty()) {
            setData(pictures, 0)
            onBackPressed()
        } else {
            setData(pictures, intent.getIntExtra(EXTRA_POSITION, pictures.size - 1))
        }
    }

    /**
     * A new adapter rather than a mutated one makes the pager drop its cached pages; the label is
     * updated from the requested position.
     */
    private fun setData(pictures: ArrayList<Picture>, position: Int) {
        pagerAdapter = ImagePreviewAdapter()
        pagerAdapter.addAll(pictures)
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = position
        setPositionAndCount(position, pagerAdapter.count)
    }

    private fun setPositionAndCount(position: Int, count: Int) {
        // The label is hidden for fewer than two pictures; index 0 of 3 reads "1/3".
        txtPosition.visibility = if (count < 2) View.GONE else View.VISIBLE
        txtPosition.text = String.format(FORMAT_STR, position + 1, count)
    }

    /**
     * Removes the current picture from the adapter's own list, deletes the original file only when
     * canDelete is set and tells the media scanner about it, and deletes the crop file in every
     * case. Expects at least one picture, because removeAt needs a valid index.
     */
    fun delete() {
        val list = pagerAdapter.data
        val position = viewPager.currentItem
        val removePicture = list.removeAt(position)
        if (removePicture.canDelete) {
            FileUtils.deleteFile(removePicture.resource)
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://${removePicture.resource}")
                )
            )
        }
        FileUtils.deleteFile(removePicture.crop)
        //刷新界面
        pagerAdapter = ImagePreviewAdapter()
        pagerAdapter.addAll(list)
        viewPager.adapter = pagerAdapter
        // Clamps the index: deleting index 3 of 4 leaves 3 pictures, so index 2 is shown.
        viewPager.currentItem =
            position.takeIf { it in 0 until pagerAdapter.count } ?: (pagerAdapter.count - 1)
        setPositionAndCount(viewPager.currentItem, list.size)

        // Deleting the last picture closes the screen with an empty list.
        if (pagerAdapter.count == 0) {
            onBackPressed()
        }
    }

    /**
     * Replaced whenever the list is rebuilt; click handlers read it at click time, so they act on
     * the current adapter.
     */
    private var pagerAdapter = ImagePreviewAdapter()

    /**
     * Each page is a plain ImageView built on demand from the picture at that index.
     */
    inner class ImagePreviewAdapter : PagerAdapter() {
        val data = ArrayList<Picture>()

        override fun getCount(): Int = data.size

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // The page key returned by instantiateItem is the view itself.
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(this@OCRPreviewActivity)
            view.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            view.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The view is attached only for an index inside the list; otherwise an unattached view
            // is returned.
            if (data.size > position) {
                val picture = data[position]
                // Prefers the cropped file and falls back to the original; if neither exists, a
                // failure image is shown.
                val path = if (TextUtils.isEmpty(picture.crop) || !File(picture.crop).exists()) {
                    picture.resource
                } else {
                    picture.crop
                }
                if (TextUtils.isEmpty(path) || !File(path).exists()) {
                    view.setImageResource(R.drawable.img_big_load_fail)
                } else {
                    //加载图片
                    Glide.with(this@OCRPreviewActivity)
                        .load(File(path))
                        .apply(
                            RequestOptions()
                                .error(R.drawable.img_big_load_fail)
                        ).into(view)
                }
                container.addView(view)
            }
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        // Replaces the whole contents; null clears the list.
        fun addAll(pictures: ArrayList<Picture>?) {
            data.clear()
            data.addAll(pictures ?: ArrayList())
            notifyDataSetChanged()
        }

    }

    /**
     * Whatever path leads here, the caller receives the current list as RESULT_OK.
     */
    override fun onBackPressed() {
        setResult(
            Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(EXTRA_PICTURES, pagerAdapter.data)
        )
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // The crop screen returns the edited picture and its index; a copy of the list
                    // gets that slot replaced and the pager is rebuilt.
                    REQUEST_EDIT -> {
                        data?.let {
                            val picture = it.getParcelableExtra<Picture>("picture")
                            val position = it.getIntExtra(EXTRA_POSITION, 0)
                            val list = ArrayList(pagerAdapter.data)
                            list[position] = picture
                            setData(list, position)
                        }

                    }
                    // Sort and retake return a whole new list, shown at the returned position or
                    // else the last one.
                    REQUEST_SORT, REQUEST_RECAPTURE -> {
                        data?.let {
                            val newList = it.getParcelableArrayListExtra<Picture>(EXTRA_PICTURES)
                            it.getIntExtra(EXTRA_POSITION, newList.size - 1).let { position ->
                                setData(newList, position)
                            }
                            if (newList.isEmpty()) {
                                // An empty returned list closes the screen 250 ms after the pager
                                // is rebuilt.
                                viewPager.postDelayed(Runnable {
                                    //退出
                                    onBackPressed()
                                }, 250)
                            }
                        }
                    }
                }
            }
            // Result 34 is passed up unchanged and this screen finishes as well.
            34 -> {
                setResult(34)
                finishAfterTransition()
            }
        }
    }

    companion object {
        private const val EXTRA_PICTURES = "pictures"
        private const val EXTRA_POSITION = "position"
        private const val REQUEST_EDIT = 1
        private const val REQUEST_SORT = 2
        private const val REQUEST_RECAPTURE = 3
        private const val REQUEST_UPLOAD = 4
        /**
         * Fills as "2/5" for position 1 of 5 pictures.
         */
        private const val FORMAT_STR = "%1\$d/%2\$d"

        /**
         * Passing -1 as position leaves out the extra, so the screen opens on the last picture.
         */
        fun open(context: Context, pictures: ArrayList<Picture>, position: Int): Intent {
            val intent = Intent(context, OCRPreviewActivity::class.java)
            intent.putExtra(EXTRA_PICTURES, pictures)
            if (position != -1) {
                intent.putExtra(EXTRA_POSITION, position)
            }
            return intent
        }
    }
}
