/*
 * Runs a full-screen camera screen that either collects a batch of photos for OCR upload or
 * retakes one photo in a list handed in by the caller. The mode is set by position: -1 means batch
 * mode, any other value is the index of the photo to replace. Each shot is rotated from its EXIF
 * orientation, cropped and saved off the main thread. The result is then appended and shown in the
 * preview screen, or written back into the list before the screen closes. Album, preview and
 * upload screens return through onActivityResult, which merges their lists back in and refreshes
 * the thumbnail strip.
 */
package com.sysator.cicada.tools.ocr.camera

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.Constant
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.tools.ocr.gallery.AlbumActivity
import com.sysator.cicada.tools.ocr.upload.Picture
import com.sysator.cicada.tools.ocr.upload.perfect.PerfectInformationActivity
import com.sysator.cicada.tools.ocr.upload.preview.OCRPreviewActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.MessageWithActionDialog
import com.sysator.cicada.view.TitleAndMessageDialog
import com.zentevex.camear1.CameraContainer
import com.zentevex.camear1.CameraView
import com.zentevex.camear1.ImageUtil

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber

import kotlinx.android.synthetic.main.activity_camera.*

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraActivity : BaseActivity(), CameraContainer.TakePictureListener {


    /**
     * Photos collected so far. It is replaced wholesale by the intent extra in initView and by the
     * preview screen's result, so other code should not keep a reference to it.
     */
    private var pictures: ArrayList<Picture> = arrayListOf()
    /**
     * -1 selects batch mode; otherwise it is the index in pictures that the next shot or album
     * pick overwrites.
     */
    private var position = -1


    companion object {

        private const val REQUEST_PREVIEW = 1
        private const val REQUEST_ALBUM = 2
        private const val REQUEST_UPLOAD = 3

        const val EXTRA_PICTURES = "pictures"
        const val EXTRA_POSITION = "position"

        /**
         * Result code that any child screen can return to make this screen close too, whatever the
         * request was.
         */
        const val RESULT_BACK = 34

        /**
         * Kept in the companion object, so the last chosen flash mode carries over to later
         * instances of this screen within the same process.
         */
        var MFlashSettings = CameraView.FlashMode.AUTO

        /**
         * Upper bound on photos per batch, checked by both the album and shutter buttons in batch
         * mode only.
         */
        const val MAX_COUNT = 60

        fun open(context: Context): Intent {
            return Intent(context, CameraActivity::class.java)
        }

        /**
         * Opens the screen in replace mode when position is a valid index into pictures; pass -1
         * to continue a batch with these photos.
         */
        fun open(context: Context, pictures: ArrayList<Picture>, position: Int): Intent {
            return open(context)
                .putExtra(EXTRA_PICTURES, pictures)
                .putExtra(EXTRA_POSITION, position)
        }
    }

    override fun initView() {

        titleBar.setBackgroundColor(Color.BLACK)

        iftActionLeft.setTextColor(Color.WHITE)
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick { onBackPressed() }


        iftActionRight.setTextColor(Color.WHITE)
        iftActionRight.setIcon(0, 16, R.string.icon_ocr_album)
        // In batch mode the album may pick only the remaining slots, e.g. 45 photos taken gives 60
        // - 45 = 15; in replace mode it picks exactly one.
        iftActionRight.singleClick {

            if (position == -1 && pictures.size == MAX_COUNT) {
                MessageWithActionDialog
                    .newInstance("本次最多只能上传${MAX_COUNT}张照片", "确定", Gravity.CENTER)
                    .show(supportFragmentManager, null)
                return@singleClick
            }

            startActivityWithTransition(
                AlbumActivity.open(this, if (position == -1) MAX_COUNT - pictures.size else 1), REQUEST_ALBUM
            )
        }

        iftActionRightSub.setTextColor(Color.WHITE)
        iftActionRightSub.visibility = VISIBLE
        iftActionRightSub.setIcon(0, 16, R.string.icon_ocr_flash_auto)
        iftActionRightSub.singleClick {

            // Expands the flash menu from the collapsed state set below; refreshFlash plays the
            // reverse animation back to alpha 0.5 and scale 0.8.
            ViewCompat.animate(layoutFlash)
                .alpha(1F)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setDuration(200)
                .withEndAction {
                    layoutFlash.visibility = VISIBLE
                }.start()
        }
        layoutFlash.visibility = GONE
        layoutFlash.alpha = 0.5F
        layoutFlash.scaleX = 0.8F
        layoutFlash.scaleY = 0.8F

        iftFlashAuto.setIcon(0, 16, getString(R.string.icon_ocr_flash_auto), false, true)
        iftFlashAuto.singleClick { refreshFlash(CameraView.FlashMode.AUTO) }
        iftFlashOpen.setIcon(0, 16, getString(R.string.icon_ocr_flash_open), false, true)
        iftFlashOpen.singleClick { refreshFlash(CameraView.FlashMode.ON) }
        iftFlashClose.setIcon(0, 16, getString(R.string.icon_ocr_flash_close), false, true)
        iftFlashClose.singleClick { refreshFlash(CameraView.FlashMode.OFF) }


        cameraCapture.singleClick {

            if (position == -1 && pictures.size == MAX_COUNT) {
                MessageWithActionDialog
                    .newInstance("本次最多只能上传${MAX_COUNT}张照片", "确定", Gravity.CENTER)
                    .show(supportFragmentManager, null)
                return@singleClick
            }
            // Blocks a second shot while this one is saved; the button is re-enabled by every
            // outcome of onTakePictureEnd.
            cameraCapture.isClickable = false
            cameraContainer.takePicture(this@CameraActivity)
        }

        cameraContainer.setAutoFocus(true)
        // Tapping the preview asks the camera container to focus again.
        cameraContainer.singleClick { cameraContainer.onFocus() }


        imgPictureStream.singleClick {
            startActivityWithTransition(
                OCRPreviewActivity.open(this, pictures, position), REQUEST_PREVIEW
            )
        }

        txtUpload.singleClick {

            // Keeps photos whose file still exists, checking the cropped copy when there is one
            // and the original otherwise.
            val pictures1 = pictures.filter {
                File(if (it.crop.isNotEmpty()) it.crop else it.resource).exists()
            }

            // If every file is gone, the batch is cleared and the strip hidden instead of starting
            // an upload.
            if (pictures1.isEmpty()) {
                ToastUtils.showToast("照片被删除", false)
                pictures.clear()
                position = -1
                refreshPictureStream()
            } else if (pictures1.size < pictures.size) {

                // Some files are missing: cancel keeps only the surviving photos on this screen,
                // confirm uploads them and also drops the missing ones here.
                TitleAndMessageDialog.newInstance("提示", "照片被删除，是否继续上传？", "确定", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            AlertDialog.BUTTON_NEGATIVE -> {
                                pictures.clear()
                                pictures.addAll(ArrayList(pictures1))
                                refreshPictureStream()
                            }
                            AlertDialog.BUTTON_POSITIVE -> {
                                startActivityWithTransition(
                                    PerfectInformationActivity.open(this, ArrayList(pictures1)), REQUEST_UPLOAD
                                )
                                pictures.clear()
                                pictures.addAll(ArrayList(pictures1))
                                refreshPictureStream()
                            }
                        }
                    }).show(supportFragmentManager, null)

                return@singleClick
            }

            // All files are present, so the whole filtered list is uploaded without asking.
            startActivityWithTransition(
                PerfectInformationActivity.open(this, ArrayList(pictures1)), REQUEST_UPLOAD
            )
        }

        refreshFlash(MFlashSettings)


        // Read after refreshFlash and before refreshPictureStream, so the strip reflects the
        // photos passed in; without the extra the batch starts empty and in batch mode.
        pictures = intent.getParcelableArrayListExtra(EXTRA_PICTURES) ?: arrayListOf()
        position = intent.getIntExtra(EXTRA_POSITION, -1)

        refreshPictureStream()

        // Gives the camera container its directory for the raw captures that onTakePictureEnd
        // later deletes.
        cameraContainer.setRootPath(Constant.TEMP_SAVE_PATH_DIR_CAMERA)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun setupStatusBar() {

    }

    override fun onPause() {
        super.onPause()

        // Hides the flash menu at once, skipping the animation, when the screen loses focus.
        if (layoutFlash.visibility == VISIBLE) layoutFlash.visibility = GONE
    }

    /**
     * Callback from the camera container after a capture; an empty path means the capture failed.
     */
    override fun onTakePictureEnd(filePath: String) {

        if (!TextUtils.isEmpty(filePath)) {

            // Crop to the area between the title bar and the hint text, as ratios of the preview height
            val top = titleBar.y + titleBar.height
            // Example: a title bar ending at 150 px in a 1500 px container gives startY 150 / 1500
            // = 0.1, and a hint at 1350 px gives height (1350 - 150) / 1500 = 0.8.
            val startY = top / cameraContainer.height
            val height = (cameraHintTxt.y - top) / cameraContainer.height

            Flowable.just(filePath)
                .map {
                    // Throwing here ends the stream in onError, which re-enables the shutter and
                    // shows a failure toast.
                    if (!File(it).exists()) throw Exception("文件不存在！")

                    val exif = ExifInterface(it)
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    var rotationAngle = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }

                    // Rotation is applied after scaling so the crop ratios, taken from the upright
                    // on-screen layout, match the upright image.
                    var scaleBitmap = ImageUtil.getScaleBitmap(it)

                    val matrix = Matrix()
                    matrix.postRotate(rotationAngle.toFloat())
                    scaleBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.width, scaleBitmap.height, matrix, true)

                    scaleBitmap = ImageUtil.cropBitmap(scaleBitmap, 0f, 0f, startY, height)

                    // Names come from the wall clock and change once a second.
                    // getCameraTempPath deletes any existing file with the same name, so two saves
                    // in the same second share one path.
                    val now = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                        .format(Date(System.currentTimeMillis()))
                    val newPath = getCameraTempPath("$now.jpeg")
                    ImageUtil.saveBitmap(scaleBitmap, newPath)
                    // Once the processed copy is saved, the raw capture is removed so only one
                    // file per shot remains.
                    FileUtils.deleteFile(it)
                    newPath
                }
                .compose(SchedulersTransformer())
                .subscribe(object : DisposableSubscriber<String>() {
                    override fun onNext(t: String) {

                        // Asks the media scanner to index the new file so it appears in the device
                        // gallery.
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$t")))

                        // Replace mode: the old photo's files are deleted and the entry is reset
                        // to an uncropped, unrotated image, so any earlier crop points no longer
                        // apply.
                        if (position != -1) {

                            val picture = pictures[position]

                            FileUtils.deleteFile(picture.crop)
                            FileUtils.deleteFile(picture.resource)

                            picture.crop = ""
                            picture.resource = t
                            picture.points = null
                            picture.rotation = 0F
                            picture.canDelete = true

                            setResult(
                                AppCompatActivity.RESULT_OK, Intent()
                                    .putExtra(EXTRA_POSITION, position)
                                    .putExtra(EXTRA_PICTURES, pictures)
                            )

                            // Because position is not -1 here, onBackPressed skips the discard
                            // dialog and closes straight away with the result set above.
                            onBackPressed()

                            return
                        }
                        pictures.add(Picture(t, "", true))
                        refreshPictureStream()
                        // Position is always -1 on this path, so the preview opens on the photo
                        // just added at the end of the list.
                        startActivityWithTransition(
                            OCRPreviewActivity.open(
                                this@CameraActivity, pictures, if (position == -1) pictures.size - 1 else position
                            ), REQUEST_PREVIEW
                        )
                    }

                    override fun onError(t: Throwable) {
                        cameraCapture.isClickable = true
                        ToastUtils.showToast("失败！", false)
                    }

                    // Flowable.just emits a single item, so this runs after onNext and unlocks the
                    // shutter for the next shot.
                    override fun onComplete() {
                        cameraCapture.isClickable = true
                    }
                })
        } else {
            cameraCapture.isClickable = true
            ToastUtils.showToast("失败！", false)
        }
    }


    /**
     * Creates an empty file at the given name under the save directory, replacing any existing
     * file there. An IOException is only logged and the path is still returned, so the later save
     * decides whether writing works.
     */
    private fun getCameraTempPath(fileName: String): String {

        val file = File(Constant.SAVE_PATH_DIR + File.separator + fileName)
        try {
            file.parentFile.mkdirs()
            if (file.exists()) file.delete()
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file.absolutePath
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Checked before the result-code test, so a child that returns RESULT_BACK closes this
        // screen whatever the request was.
        if (resultCode == RESULT_BACK) {
            finishAfterTransition()
            return
        }

        if (resultCode == RESULT_OK && data != null) {

            val pictures = data.getParcelableArrayListExtra<Picture>(EXTRA_PICTURES) ?: arrayListOf()

            when (requestCode) {
                // The preview screen returns the edited list, which becomes the batch; position is
                // reset to -1, so this screen stays in batch mode afterwards.
                REQUEST_PREVIEW -> {
                    this.pictures = pictures
                    this.position = -1
                }
                // In replace mode only the first picked photo is used and the screen closes with
                // the updated list; in batch mode all picks are appended.
                REQUEST_ALBUM -> {

                    if (position != -1) {

                        this.pictures[position] = pictures[0]

                        setResult(
                            AppCompatActivity.RESULT_OK, Intent()
                                .putExtra(EXTRA_POSITION, position)
                                .putExtra(EXTRA_PICTURES, this.pictures)
                        )

                        onBackPressed()

                    } else this.pictures.addAll(pictures)
                }
            }
            // Runs for every RESULT_OK reply that carries data, so the count and thumbnail always
            // match the merged list.
            refreshPictureStream()
        }
    }


    private fun refreshFlash(flashMode: CameraView.FlashMode) {

        // The array order is the contract for the index checks below: 0 is auto, 1 is on, 2 is
        // off.
        val views = arrayOf(iftFlashAuto, iftFlashOpen, iftFlashClose)

        when (flashMode) {
            CameraView.FlashMode.AUTO -> {
                iftActionRightSub.replaceIcon(0, getString(R.string.icon_ocr_flash_auto))
                for (it in views.withIndex()) {
                    it.value.isActivated = it.index == 0
                }
            }
            CameraView.FlashMode.ON -> {
                iftActionRightSub.replaceIcon(0, getString(R.string.icon_ocr_flash_open))
                for (it in views.withIndex()) {
                    it.value.isActivated = it.index == 1
                }
            }
            else -> {
                iftActionRightSub.replaceIcon(0, getString(R.string.icon_ocr_flash_close))
                for (it in views.withIndex()) {
                    it.value.isActivated = it.index == 2
                }
            }
        }

        cameraContainer.setFlashMode(flashMode)

        ViewCompat.animate(layoutFlash)
            .alpha(0.5F)
            .scaleX(0.8F)
            .scaleY(0.8F)
            .setDuration(200)
            .withEndAction {
                layoutFlash.visibility = GONE
            }.start()

        // Stored last, so the next instance restores the mode the user picked here.
        MFlashSettings = flashMode
    }


    /**
     * The strip shows only in batch mode with at least one photo, e.g. three photos show the count
     * 3 and a round thumbnail of the third.
     */
    fun refreshPictureStream() {

        if (position == -1 && pictures.isNotEmpty()) {

            txtUpload.visibility = VISIBLE
            imgPictureStream.visibility = VISIBLE
            txtCount.visibility = VISIBLE
            txtCount.text = pictures.size.toString()
            // The thumbnail always loads the original resource, not the crop, and falls back to a
            // default icon if that file cannot be loaded.
            Glide.with(this)
                .load(File(pictures.last().resource))
                .apply(
                    RequestOptions()
                        .error(R.drawable.icon_ocr_picture_default)
                        .circleCrop()
                )
                .into(imgPictureStream)

            return
        }

        txtUpload.visibility = GONE
        imgPictureStream.visibility = GONE
        txtCount.visibility = GONE
    }


    override fun onBackPressed() {

        // Only a non-empty batch asks for confirmation; replace mode and an empty batch close at
        // once.
        if (position == -1 && pictures.isNotEmpty()) {

            val dialog = TitleAndMessageDialog.newInstance("提示", "确定放弃上传？", "确定", "取消")
            dialog.setOnClickListener(DialogInterface.OnClickListener { di, which ->
                if (which == AlertDialog.BUTTON_POSITIVE && position == -1) {

                    // On confirm only the cropped copies are deleted, on a background thread, and
                    // the screen closes whether the deletion succeeds or fails.
                    Flowable.just(pictures)
                        .map {
                            it.forEach {
                                FileUtils.deleteFile(it.crop)
                            }
                            true
                        }.compose(SchedulersTransformer())
                        .subscribe(
                            Consumer {
                                super.onBackPressed()
                            },
                            Consumer {
                                super.onBackPressed()
                            }
                        )
                }
            })
            dialog.show(supportFragmentManager, null)
            return
        }
        super.onBackPressed()
    }
}
