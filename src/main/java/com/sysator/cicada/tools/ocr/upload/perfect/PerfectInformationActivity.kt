/*
 * Collects a target project, a file type and a file name for a set of OCR pictures, then packs the
 * pictures into one zip and hands it to an upload service. A click on the upload button runs
 * checkFileName, then checkNetWork, then upload, and each step can stop at a confirmation dialog.
 * upload compresses each picture into a temp directory, writes sort.json with the new names in
 * order, zips the images, removes the temporary files, and then starts OCRUploadService and the
 * upload list. The pictures list is shared by upload and by its error handler, which prunes
 * missing files before a retry. deleteFiles removes the crop files and leaves the page with result
 * 34.
 */
package com.sysator.cicada.tools.ocr.upload.perfect

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import androidx.annotation.IntDef
import androidx.core.content.ContextCompat

import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.Constant
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.cooperate.activity.createfinance.SelectProjectToFinanceDialog
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.ocr.upload.Picture
import com.sysator.cicada.tools.ocr.upload.history.UploadListActivity
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadService
import com.sysator.cicada.tools.ocr.upload.zip.ZipUtils
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.NetworkUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.theme.ListDialog
import com.zentevex.camear1.ImageUtil

import io.reactivex.Flowable

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Locale
import java.util.Random

import kotlin.annotation.AnnotationRetention

import kotlinx.android.synthetic.main.activity_ocr_perfect_information.*

import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONObject

class PerfectInformationActivity : BaseActivity() {

    companion object {
        const val EXTRA_PICTURE = "file_list"
        const val EXTRA_PROJECT_ID = "project_id"
        const val EXTRA_PROJECT_NAME = "project_name"

        /**
         * Request code matched in onActivityResult; results under any other code are ignored
         * there.
         */
        private const val REQUEST_SELECT_PROJECT = 0x0001

        /**
         * Builds the launch intent with the picture list under EXTRA_PICTURE; the caller still has
         * to start it.
         */
        fun open(context: Context, fileList: ArrayList<Picture>): Intent = Intent(context, PerfectInformationActivity::class.java)
            .putExtra(EXTRA_PICTURE, fileList)

        @IntDef(FILE_TYPE_ADJUST, FILE_TYPE_OTHERS)
        @Retention(AnnotationRetention.SOURCE)
        private annotation class FileType

        /**
         * These numbers are sent as fileSource in onNext, so ADJUST goes out as "0" and OTHERS as
         * "1".
         */
        private const val FILE_TYPE_ADJUST = 0
        private const val FILE_TYPE_OTHERS = 1
    }

    internal var projectId: String? = null
    /**
     * Read once from the launch intent, with an empty list as the fallback; upload reads it and
     * onError removes entries from it, so a retry sees the pruned list.
     */
    internal val pictures: ArrayList<Picture> by lazy {
        intent.getParcelableArrayListExtra<Picture>(EXTRA_PICTURE) ?: ArrayList()
    }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    @FileType
    internal var fileType = FILE_TYPE_OTHERS
        /**
         * Each assignment also rewrites the type label; the initial value skips this setter, which
         * is why initView assigns it again.
         */
        private set(@FileType value) {
            when (value) {
                FILE_TYPE_ADJUST -> {
                    txtFileTypeValue.text = "裁判文书"
                }
                else -> {
                    txtFileTypeValue.text = "文档资料"
                }
            }
            field = value
        }

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        iftTitle.text = "上传到"

        iftActionRight.apply {
            text = "退出"
            singleClick {
                // A positive confirmation drops the crop files and leaves through deleteFiles; any
                // other button only closes the dialog.
                TitleAndMessageDialog
                        .newInstance("放弃上传", "确定放弃上传？", "确定", "取消")
                        .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    deleteFiles()
                                }
                            }
                        })
                        .show(supportFragmentManager, null)
            }
        }

        editFileNameValue.singleClick {
            it.openInputMethod()
        }

        layoutFileType.singleClick {
            showFileTypeDialog()
        }

        layoutProject.singleClick {
            val dialog = SelectProjectToFinanceDialog
                    .newInstance(projectId = projectId)

            // The chosen project is adopted only inside the checkProjectUpdate callback, so
            // projectId, the label and the button state change together.
            dialog.resultListener = {
                ProjectDetailInterceptor.checkProjectUpdate(this,
                        it.projectId) {
                    projectId = it.projectId

                    txtProjectValue.text = it.projectName
                    txtProjectValue.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
                    setUploadButtonEnable()
                }
            }

            dialog.show(supportFragmentManager, SelectProjectToFinanceDialog::class.java.simpleName)
        }

        btnUpload.apply {
            text = "上传"
            singleClick {
                // The click listener can still fire while the button is disabled, so the flag is
                // checked again here.
                if (!isEnabled) {
                    return@singleClick
                }
                if (!NetworkUtils.isNetworkValid()) {
                    ToastUtils.showToast("网络异常，请检查网络连接")
                    return@singleClick
                }
                checkFileName()
            }
        }

        // Goes through the setter so that the type label gets filled; the button then starts
        // disabled because projectId is still null.
        fileType = FILE_TYPE_OTHERS
        setUploadButtonEnable()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The event reaches the normal view dispatch only when the gesture holder returns true; a
        // false result swallows it.
        return gestureDetectorHolder.dispatchMotionEvent(
                ev,
                iftActionLeft,
                iftActionRight) && super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are dropped before the request code is looked at.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        if (REQUEST_SELECT_PROJECT == requestCode && data != null) {
            updateProject(data)
        }
    }

    private fun showFileTypeDialog() {
        // List index 0 maps to OTHERS and index 1 to ADJUST, the reverse of the constants' numeric
        // values; setItemChecked preselects a row with the same mapping.
        ListDialog(this@PerfectInformationActivity)
                .setSingleChoiceItems(arrayOf("文档资料", "裁判文书")) { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        0 -> {
                            fileType = FILE_TYPE_OTHERS
                        }
                        1 -> {
                            fileType = FILE_TYPE_ADJUST
                        }
                    }
                }
                .setTitle("选择文件类型")
                .show()
                .setItemChecked(if (fileType == FILE_TYPE_ADJUST) 1 else 0)
    }

    private fun checkFileName() {
        // Without a project the label is cleared and nothing is uploaded.
        if (TextUtils.isEmpty(projectId)) {
            txtProjectValue.text = null
            return
        }

        if (!TextUtils.isEmpty(editFileNameValue.text)) {
            // 判断网络状况
            checkNetWork()
        } else {
            TitleAndMessageDialog
                    .newInstance("提示", "还未创建文件名，是否使用默认？", "确认", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                // Accepting the default copies the displayed project name into the
                                // file name field before going on.
                                editFileNameValue.setText(txtProjectValue.text)
                                checkNetWork()
                            }
                        }
                    })
                    .show(supportFragmentManager, null)
        }
    }

    private fun checkNetWork() {
        // On Wi-Fi the upload starts at once; on any other network the user must first agree to
        // use mobile data.
        if (NetworkUtils.isWifi()) {
            upload()
        } else {
            // 给提示，让用户选择是否使用流量上传
            TitleAndMessageDialog
                    .newInstance("提示", "当前为数据流量，是否继续？", "确认", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                upload()
                            }
                        }
                    })
                    .show(supportFragmentManager, null)
        }
    }

    internal fun upload() {
        txtMessage.visibility = View.VISIBLE
        // Base for the renamed files is the current year times 10000, so the first picture becomes
        // year·10000+1, the second year·10000+2, and so on, which keeps list order in the names.
        var index = Calendar.getInstance()
                .let { it.get(Calendar.YEAR) } * 10000

        /**
         * 1.压缩图片到上传缓存目录
         * 2.生成并写入排序文件sort.json
         * 3.将图片压成zip
         */
        Flowable.fromIterable(pictures)
                .map {
                    /**
                     * 有裁剪图时使用crop，否则使用resource
                     */
                    val crop = it.crop.takeIf { it.isNotEmpty() } ?: it.resource
                    val file = File(crop)
                    if (!file.exists()) {
                        // A FileNotFoundException is what makes onError prune the missing pictures
                        // and offer a retry. Any other exception hides the message and shows a toast.
                        throw FileNotFoundException("找不到文件，直接报错")
                    }
                    /**
                     * 以递增序号加原扩展名重新命名图片
                     */
                    val fileName = StringBuilder().apply {
                        append(++index)
                        // Keeps the original extension from the last dot onward, so a picture
                        // named a.jpg at index year·10000+1 is renamed to that number followed by
                        // .jpg.
                        append(file.name.substring(file.name.lastIndexOf(".")))
                    }.toString()
                    // cache upload dir
                    val dest: String = getUploadTempPath(fileName)
                    // Scales the chosen source and writes the compressed copy to the temp path,
                    // which getUploadTempPath has just replaced with an empty file.
                    ImageUtil.saveNativeCompressionImage(ImageUtil.getScaleBitmap(crop), dest)
                    dest
                }
                .toList()
                .toFlowable()
                .map {
                    // toList gathers every temp path into one list, so this step and the next one
                    // run once per upload, with paths in picture order; the result has the form
                    // {"graphs":[{"name":"<number>.jpg"},…]}.
                    val jsonObject = JSONObject().put("graphs",
                            JSONArray(it.map {
                                JSONObject().put("name", File(it).name)
                            }))
                            .toString()

                    // 覆盖写入排序文件
                    val sortFile = getFileStreamPath("sort.json")
                    // Opening the stream truncates any sort.json left over from an earlier run.
                    val fileOutputStream = FileOutputStream(sortFile)
                    fileOutputStream.write(jsonObject.toByteArray(Charset.forName("utf-8")))
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    it
                }
                .map {
                    // 压缩后删除临时图片和排序文件
                    val fileName = getFileStreamPath("${System.currentTimeMillis() + ((10000 + Random().nextDouble() * 90000).toInt())}.zip")
                    // ZipUtils receives only the image paths; sort.json and the temp images are
                    // deleted right after the zip is written.
                    ZipUtils.compress(fileName.absolutePath, it)

                    val sortFile = getFileStreamPath("sort.json")

                    it.forEach {
                        // 删除图片
                        File(it).delete()
                    }

                    sortFile.delete()

                    // The zip file is the only item emitted, so onNext runs once per successful
                    // upload.
                    fileName
                }
                .compose(SchedulersTransformer())
                .subscribe(object : DisposableSubscriberAdapter<File>(null) {
                    override fun onError(t: Throwable) {
                        txtMessage.visibility = View.GONE

                        // Only a missing source file leads to pruning; any other error ends with
                        // the failure toast and leaves the list unchanged.
                        if (t is FileNotFoundException) {
                            var deleteAll = true
                            val ite = pictures.iterator()
                            while (ite.hasNext()) {
                                val picture = ite.next()
                                // The same file as the upload reads is checked: crop when set,
                                // otherwise resource. Pictures whose file is gone are removed
                                // from the list that a retry will use.
                                if (File(picture.crop.takeIf { it.isNotEmpty() } ?: picture.resource).exists()) {
                                    deleteAll = false
                                } else {
                                    ite.remove()
                                }
                            }

                            // deleteAll stays true only when every picture checked in the loop had
                            // lost its file.
                            if (deleteAll) {
                                ToastUtils.showToast("图片被删除", false)
                                onBackPressed()
                            } else {
                                TitleAndMessageDialog
                                        .newInstance("继续上传", "部分图片被删除，确认继续上传？", "确定", "取消")
                                        .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                                            when (which) {
                                                DialogInterface.BUTTON_POSITIVE -> {
                                                    upload()
                                                }
                                                DialogInterface.BUTTON_NEGATIVE -> {
                                                    onBackPressed()
                                                }
                                            }
                                        })
                                        .apply {
                                            // The dialog can't be cancelled, so the user has to
                                            // choose between retrying with the remaining pictures
                                            // and leaving.
                                            isCancelable = false
                                        }
                                        .show(supportFragmentManager, null)
                            }
                        } else {
                            ToastUtils.showToast("上传失败")
                        }
                    }

                    override fun onNext(t: File) {
                        txtMessage.visibility = View.GONE

                        // folderId falls back to an empty string, fileMakedate is the zip's
                        // modification time formatted as yyyy-MM-dd HH:mm, and fileSource is the
                        // type constant as text.
                        val fileBean = FileBean(
                                folderId = projectId ?: "",
                        filePath = t.absolutePath,
                        fileName = editFileNameValue.text.toString(),
                        fileIcon = "icon_ocr",
                        fileMakedate = DateTime(t.lastModified())
                                .toString("yyyy-MM-dd HH:mm", Locale.CHINA),
                        fileSize = t.length().toString(),
                        fileSource = fileType.toString()
                    )

                    /**
                     * 开启服务上传
                     */
                    startService(Intent(this@PerfectInformationActivity, OCRUploadService::class.java).apply {
                        // The service gets a list holding just this one FileBean under the key
                        // "path".
                        putParcelableArrayListExtra("path", arrayListOf(fileBean))
                    })

                    /**
                     * 跳转上传列表
                     */
                    startActivityWithTransition(UploadListActivity.open(this@PerfectInformationActivity, fileBean))

                    // After the hand-off the crop files are removed and the page is left; the zip
                    // itself stays for the service.
                    deleteFiles()
                }
            })
    }

    private fun updateProject(data: Intent) {
        // An empty or missing id keeps the current project, but the button state is still
        // refreshed.
        val projectId = data.getStringExtra(EXTRA_PROJECT_ID)
        if (!projectId.isNullOrEmpty()) {
            this.projectId = projectId

            txtProjectValue.text = data.getStringExtra(EXTRA_PROJECT_NAME)
            txtProjectValue.setTextColor(
                    ContextCompat.getColor(this, R.color.colorDarkGray))
        }
        setUploadButtonEnable()
    }

    /**
     * 上传按钮可用状态，选择项目和文件类型都要选中
     */
    internal fun setUploadButtonEnable() {
        // Enabled once projectId is non-empty; fileType only ever holds one of the two constants
        // accepted here.
        btnUpload.isEnabled = !projectId.isNullOrEmpty()
                && (fileType == FILE_TYPE_ADJUST || fileType == FILE_TYPE_OTHERS)
    }


    private fun getUploadTempPath(fileName: String): String {

        // Paths sit under Constant.TEMP_SAVE_PATH_DIR_UPLOAD; an existing file with the same name
        // is replaced by a new empty one.
        val tempFile = File(Constant.TEMP_SAVE_PATH_DIR_UPLOAD + File.separator + fileName)

        try {
            tempFile.parentFile?.mkdirs()

            if (tempFile.exists()) {
                tempFile.delete()
            }

            tempFile.createNewFile()

        } catch (e: IOException) {
            // Creation failures are only logged; the path is returned anyway, and the compressor
            // writes to it.
            e.printStackTrace()
        }

        return tempFile.absolutePath

    }

    /**
     * 删除裁剪图片后退出页面，删除失败也同样退出
     */
    internal fun deleteFiles() {
        // Only crop paths are deleted; the resource files are kept.
        Flowable.just(pictures)
                .map {
                    it.forEach {
                        FileUtils.deleteFile(it.crop)
                    }

                    true
                }
                .compose(SchedulersTransformer())
                .subscribe({
                    // The same result code is set and the page is left whether the deletion
                    // succeeded or failed.
                    setResult(34)
                    onBackPressed()
                }, {
                    setResult(34)
                    onBackPressed()
                })
    }

    /**
     * Layout whose views are reached through the synthetic imports at the top of the file.
     */
    override fun getContentViewLayoutId(): Int = R.layout.activity_ocr_perfect_information
}
