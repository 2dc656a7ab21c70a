/*
 * Hosts the local file picker for an upload. Three tab fragments let the user pick file paths, and
 * the presenter counts and holds that selection. The presenter is built from intent extras and
 * handed to each fragment that is a ChoiceInterfaceHolder, so the tabs and the upload button work
 * on one shared selection. The upload button checks the network, a non-empty selection and the
 * total size before it asks the presenter to upload. The presenter then calls showUploadComplete,
 * which returns the FileBean list as the activity result and closes the screen.
 */
package com.sysator.cicada.lawcase.file.upload.local

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import androidx.fragment.app.Fragment

import com.flyco.tablayout.listener.CustomTabEntity
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.local.document.DocumentFragment
import com.sysator.cicada.lawcase.file.upload.local.explorer.ExplorerFragment
import com.sysator.cicada.lawcase.file.upload.local.picture.PictureFragment
import com.sysator.cicada.utils.NetworkUtils
import com.sysator.cicada.view.TitleAndMessageDialog

import kotlinx.android.synthetic.main.activity_upload.*

import java.io.File
import java.net.SocketException

class UploadActivity : PresenterActivity<UploadContract.Presenter>(), UploadContract.View {

    companion object {

        /**
         * Only projectId and the limit are put here. createPresenter also reads targetId and
         * targetName, and uses an empty string for each one that is absent; an empty targetId
         * means no background upload is started.
         */
        fun getIntent(context: Context, projectId: String, maxCount: Int = 9): Intent =
            Intent(context, UploadActivity::class.java)
                .putExtra("projectId", projectId)
                .putExtra(MAX_COUNT, maxCount)

        const val RESPONSE_FILES  = "files"
        const val MAX_COUNT       = "maxCount"
    }

    private var tabEntities: ArrayList<CustomTabEntity> = arrayListOf(getTab("图片"), getTab("文档"), getTab("其他"))
    /**
     * These are created with the activity, so they exist before createPresenter hands the
     * presenter to them. Their order must match tabEntities, since setTabData pairs tabs and
     * fragments.
     */
    private var fragments  : ArrayList<Fragment>        = arrayListOf(PictureFragment(), DocumentFragment(), ExplorerFragment())

    override fun getContentViewLayoutId(): Int = R.layout.activity_upload

    override fun createPresenter(): UploadContract.Presenter {
        val projectId  = intent.getStringExtra("projectId") ?: ""
        val targetId   = intent.getStringExtra("targetId")   ?: ""
        val targetName = intent.getStringExtra("targetName") ?: ""
        return UploadPresenter(this, UploadModule(), targetId, projectId, targetName, intent.getIntExtra(MAX_COUNT, 9)).apply {
            // The safe cast skips, without error, any fragment that is not a holder.
            fragments.forEach { (it as? ChoiceInterface.ChoiceInterfaceHolder<String>)?.setChoiceInterface(this) }
        }
    }

    override fun initView() {
        // This runs first so that the shared limit equals this screen's maxCount before any
        // fragment can add a file.
        presenter.setInitMaxFileCount()
        tabLayout.setTabData(tabEntities, this, R.id.fragment_container, fragments)
        iftActionLeft.apply {
            setIcon(0, 14, getString(R.string.icon_close))
            setOnClickListener {
                onBackPressed()
            }
        }
        iftTitle.text = "选择文件"
        iftActionRight.visibility = android.view.View.GONE
        btnUpload.setOnClickListener {
            if (!NetworkUtils.isNetworkValid()) {
                showError(SocketException())
                return@setOnClickListener
            }
            if (presenter.getCheckedCount() == 0) {
                return@setOnClickListener
            }
            // File.length() gives 0 for a path that no longer exists, so such a file adds nothing
            // to the total.
            val size = presenter.getCheckedFiles().asSequence().map { File(it).length() }.sum()
            // 50 * 1024 * 1024 is 52,428,800 bytes. The confirmation dialog appears only when the
            // total is above this and the connection is not Wi-Fi.
            val limit = 50 * 1024 * 1024
            if (size > limit && !NetworkUtils.isWifi()) {
                TitleAndMessageDialog.newInstance("继续上传", "选择的文件超过50MB，是否继续使用流量上传？", "取消", "继续上传")
                        .setOnClickListener { _, which ->
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                presenter.onUploadFiles(this)
                            }
                        }
                        .show(supportFragmentManager, "upload")
            } else {
                presenter.onUploadFiles(this)
            }
        }
    }

    override fun showChoiceInformation(information: String) {
        txtEmptyMessage.text = information
    }

    override fun showUploadComplete(files: ArrayList<FileBean>) {
        // Callers read the uploaded list back under RESPONSE_FILES.
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(RESPONSE_FILES, files))
        onBackPressed()
    }

    private fun getTab(title: String): CustomTabEntity = object : CustomTabEntity {
        override fun getTabTitle(): String = title
        override fun getTabSelectedIcon(): Int = 0
        override fun getTabUnselectedIcon(): Int = 0
    }

}
