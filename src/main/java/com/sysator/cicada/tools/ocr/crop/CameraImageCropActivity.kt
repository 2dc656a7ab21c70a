/*
 * Lets the user rotate and crop one image, then returns the cropped copy to the caller. Image and
 * list position come in through the launching Intent. initView wires the buttons and loads the
 * file into cropImageView off the UI thread; the returned Intent carries the updated picture plus
 * its position. The cropping flag blocks the crop button until loading finishes and while a crop
 * runs, and bitmapRotate ties the on-screen rotation to the rotation applied to the saved bitmap.
 * Both pipelines register in compositeDisposable, which is disposed in onDestroy.
 */
package com.sysator.cicada.tools.ocr.crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.Constant
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.ocr.upload.Picture
import com.sysator.cicada.view.TitleAndMessageSingleButtonDialog
import com.zentevex.camear1.ImageUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlinx.android.synthetic.main.activity_camera_crop.*

class CameraImageCropActivity : BaseActivity() {
    companion object {
        const val EXTRA_PICTURE = "picture"
        const val EXTRA_POSITION = "position"
        /**
         * Side lengths in pixels: crop scales a result whose width or height is below MIN_SIZE up
         * toward it, capping each side at MAX_SIZE.
         */
        private const val MIN_SIZE = 1024.0f
        private const val MAX_SIZE = 4096.0f
        /**
         * Builds the Intent only; the caller starts it and reads the picture and position back
         * from the result Intent.
         */
        fun open(context: Context, picture: Picture, position: Int): Intent {
            return Intent(context, CameraImageCropActivity::class.java)
                .putExtra(EXTRA_PICTURE, picture)
                .putExtra(EXTRA_POSITION, position)
        }
    }

    private val picture: Picture by lazy { intent.getParcelableExtra<Picture>(EXTRA_PICTURE) }
    private val position: Int by lazy { intent.getIntExtra(EXTRA_POSITION, 0) }
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_camera_crop
    }

    override fun initView() {
        intent.getIntExtra(EXTRA_POSITION, 0)
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft?.singleClick { onBackPressed() }
        iftTitle?.setText("编辑图片")
        iftActionRight?.visibility = View.GONE
        iftReset?.singleClick {
            cropImageView.rotation = 0.0f;
            bitmapRotate = 0.0f
            cropImageView?.setFullImgCrop()
            cropImageView?.invalidate()
        }
        iftRotate?.singleClick {
            // Each tap turns 90 degrees counter-clockwise; from -270 the next tap gives -360,
            // which wraps back to 0.
            bitmapRotate -= 90
            if (bitmapRotate <= -360) bitmapRotate += 360
            cropImageView?.rotation = bitmapRotate
        }
        iftCrop?.singleClick {
            // cropping starts true, so taps are ignored until the loaded bitmap has faded in or
            // loading has failed.
            if (!cropping && picture.resource.isNotEmpty()) {
                if (cropImageView?.canRightCrop() == true) {
                    cropping = true
                    showLoadingView(true)
                    crop(picture.resource)
                } else {
                    showCropInvalidDialog()
                }
            }
        }
        val imgPath = picture.resource
        val arr = picture.points?.toTypedArray()
        bitmapRotate = picture.rotation
        loadBitmapByPath(imgPath, arr, picture.rotation)
    }

    // Set true during loading and cropping; cleared by the fade-in end action, by load errors and
    // by the crop's error and complete callbacks.
    internal var cropping = true
    // Applied both to the view's rotation and to the Matrix in crop, so the saved bitmap matches
    // what the user saw.
    private var bitmapRotate = 0.0f
    /**
     * load bitmap by path
     */
    private fun loadBitmapByPath(imgPath: String, points: Array<Point>?, bitmapRotate: Float) {
        val disposableSubscriber: DisposableSubscriber<Bitmap> = getSubscriber(points, bitmapRotate)
        compositeDisposable.add(disposableSubscriber)
        // A missing file throws here and ends in the subscriber's onError, which shows the message
        // as a toast.
        Flowable.just(imgPath).map { t ->
            val file = File(t)
            if (!file.exists()) throw Exception("文件不存在！")
            return@map ImageUtil.getScaleBitmap(t)
        }.compose(SchedulersTransformer<Bitmap>()).subscribe(disposableSubscriber)
    }

    private fun getSubscriber(points: Array<Point>?, bitmapRotate: Float): DisposableSubscriber<Bitmap> {
        return object : DisposableSubscriber<Bitmap>() {
            override fun onNext(bitmap: Bitmap) {
                val imageView = cropImageView
                imageView.setImageToCrop(bitmap)
                // The saved or current rotation is applied to the view 100 ms after the bitmap is
                // set.
                imageView.postDelayed({
                    imageView.rotation = bitmapRotate
                }, 100)
                imageView.alpha = 0f
                // Fades the view in over 300 ms; only the end of the fade re-enables cropping.
                ViewCompat.animate(imageView).withStartAction { showLoadingView(true) }.withEndAction {
                    showLoadingView(false)
                    cropping = false
                }.alpha(1.0f).setDuration(300).start()
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                Toast.makeText(this@CameraImageCropActivity, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                // Re-enables the crop button even though no bitmap was loaded.
                cropping = false
            }

            override fun onComplete() {}
        }
    }

    private fun showCropInvalidDialog() {
        TitleAndMessageSingleButtonDialog.newInstance("裁剪区域无效", null, "确定").show(supportFragmentManager, "CropInvalid")
    }

    private fun crop(srcPath: String) {
        // The crop, scaling, rotation and file write run on the io scheduler; results come back on
        // the main thread.
        Flowable.just(srcPath).map { path ->
            val crop: Bitmap? = cropImageView.crop()
            if (crop != null) {
                val bmp: Bitmap
                var r = 0.0f
                when {
                    // With a 512x800 crop, r = max(2.0, 1.28) = 2.0, giving 1024x1600; with
                    // 600x3000 only the width is small, r is about 1.707, and the height of 5120
                    // is capped to 4096.
                    crop.width < MIN_SIZE && crop.height < MIN_SIZE -> r = max(MIN_SIZE / crop.width, MIN_SIZE / crop.height)
                    crop.width < MIN_SIZE -> r = MIN_SIZE / crop.width
                    crop.height < MIN_SIZE -> r = MIN_SIZE / crop.height
                }

                // r stays 0 when both sides are already at least MIN_SIZE, so the crop is kept as
                // is, even above MAX_SIZE.
                bmp = if (r != 0.0f) {
                    val x = if (crop.width * r > MAX_SIZE) MAX_SIZE else crop.width * r
                    val y = if (crop.height * r > MAX_SIZE) MAX_SIZE else crop.height * r
                    ImageUtil.scaleBitmap(crop, x.toInt(), y.toInt())
                } else {
                    crop
                }
                val matrix = Matrix()
                // Bakes the view's rotation into the pixels, because the crop itself is taken from
                // the unrotated image.
                matrix.setRotate(bitmapRotate)
                val rotate = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false)
                val fileName = System.currentTimeMillis().toString() + ".jpeg"
                val filePath = getCropImagePath(fileName)
                val savedFile = ImageUtil.saveNativeCompressionImage(rotate, filePath)
                // Only a return of 1 yields the path; any other value, like a null crop, falls
                // through to the exception.
                if (savedFile == 1)
                    return@map filePath
            }
            throw java.lang.Exception("裁剪失败")
        }.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : DisposableSubscriber<String>() {
            // Registering here lets onDestroy cancel a crop that is still running.
            init {
                compositeDisposable.add(this)
            }

            // Stores the crop path and the current crop points on the picture, so reopening can
            // restore them, then leaves with RESULT_OK.
            override fun onNext(filePath: String) {
                val points = cropImageView.cropPoints
                picture.crop = filePath
                picture.points = points.toList().toCollection(ArrayList())
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PICTURE, picture).putExtra(EXTRA_POSITION, position))
                onBackPressed()
            }

            override fun onError(e: Throwable) {
                // Any failure, including a failed save, is reported as an invalid crop area and
                // unlocks the button.
                showCropInvalidDialog()
                cropping = false
                showLoadingView(false)
            }

            override fun onComplete() {
                cropping = false
                showLoadingView(false)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending load and crop work so their callbacks don't touch views after the
        // activity is gone.
        compositeDisposable.dispose()
    }

    /**
     * 裁剪图片的路径，并清除该文件
     */
    private fun getCropImagePath(fileName: String): String {
        // Creates the crop directory if needed and replaces any file of the same name with an
        // empty one; an IOException is only printed and the path is still returned.
        val file = File(Constant.TEMP_SAVE_PATH_DIR_CROP + File.separator + fileName)
        try {
            file.parentFile.mkdirs()
            if (file.exists()) file.delete()
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file.getAbsolutePath()
    }

}
