/*
 * Base screen that shows a calculation result and lets the user share, save or copy it. Subclasses
 * supply the presenter type and filename(). initView wires the buttons, and the presenter provides
 * the clipboard text. Share and save both render layoutContent into a file under
 * Constant.SAVE_PATH_DIR. The share's Uri is kept so that onActivityResult can remove that file
 * after the send returns RESULT_OK. Reset hands RESULT_OK back to the caller before closing.
 */
package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.Constant
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_legal_cost_result.*
import java.io.File

/**
 *
 * 计算结果
 *
 */
abstract class CalculateResultActivity<T : CalculateResultContract.Presenter> : PresenterActivity<T>(),
        CalculateResultContract.View {

    companion object {
        /**
         * Request code that lets onActivityResult pick out the share chooser's return.
         */
        const val REQUEST_SEND = 1
    }

    /**
     * Uri of the last shared image, kept until the share activity returns; null before any share.
     */
    private var snapshot: Uri? = null

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_legal_cost_result

    override fun initView() {
        iftActionLeft.singleClick {
            onBackPressed()
        }
        // The three sections get top, side and bottom rounded shadows, so together they read as
        // one card.
        layout1.background = ShadowDrawableHelper.topRadiusDrawable(this@CalculateResultActivity, layout1.background)
        layout2.background = ShadowDrawableHelper.leftAndRightRadiusDrawable(this@CalculateResultActivity, layout2.background)
        layout3.background = ShadowDrawableHelper.bottomRadiusDrawable(this@CalculateResultActivity, layout3.background)
        txtTotalValue.typeface = Typeface.createFromAsset(assets, "DINCond-BoldRegular_0.ttf")
        txtTotalValue1.typeface = Typeface.createFromAsset(assets, "DINCond-BoldRegular_0.ttf")

        txtValue1.paint?.isFakeBoldText = true
        txtValue2.paint?.isFakeBoldText = true
        txtValue3.paint?.isFakeBoldText = true
        txtValue4.paint?.isFakeBoldText = true
        txtValue5.paint?.isFakeBoldText = true
        txtValue6.paint?.isFakeBoldText = true
        txtValue7.paint?.isFakeBoldText = true
        // iftMore is hidden only while the snapshot is taken, then restored to whatever visibility
        // it had before.
        iftShare.singleClick {
            val file = File(Constant.SAVE_PATH_DIR, filename())
            val visibility = iftMore.visibility
            iftMore.visibility = View.GONE
            snapshot = genScreenSnapShot(layoutContent, file)
            iftMore.visibility = visibility
            val share = Intent(Intent.ACTION_SEND)
            share.data = snapshot
            share.type = "image/png"
            share.putExtra(Intent.EXTRA_STREAM, snapshot)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The result comes back under REQUEST_SEND, which drives the cleanup in
            // onActivityResult.
            startActivityForResult(Intent(share), REQUEST_SEND)
        }
        // Saving keeps the file, and the media scan plus broadcast make it visible in the gallery.
        iftSave.singleClick {
            val file = File(Constant.SAVE_PATH_DIR, filename())
            val visibility = iftMore.visibility
            iftMore.visibility = View.GONE
            genScreenSnapShot(layoutContent, file)
            iftMore.visibility = visibility
            scan(this@CalculateResultActivity, file)
            val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scanIntent.data = Uri.fromFile(file)
            sendBroadcast(scanIntent)
            ToastUtils.showToast("图片已保存到相册", true)
        }
        iftCopy.singleClick {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).run {
                // The clipboard text comes from the presenter, so each calculator decides what
                // gets copied.
                setPrimaryClip(ClipData.newPlainText("计算结果", presenter.copyData))
                ToastUtils.showToast("计算结果已复制到剪切板", true)
            }
        }
        iftReset.singleClick {
            // RESULT_OK tells the launching screen that the user asked to reset rather than simply
            // going back.
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }
        iftBigLogo.setIcon(0, 111, R.string.icon_cal_logo_top)
        iftTech.setIcon(0, 27, getString(R.string.icon_cal_logo))
    }

    /**
     * Both share and save write to this name, so a later snapshot replaces an earlier one with the
     * same name.
     */
    abstract fun filename(): String

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a share that returns RESULT_OK leads to deletion. A cancelled share leaves the
        // image on disk.
        if (requestCode == REQUEST_SEND && resultCode == Activity.RESULT_OK) {
            snapshot?.let {
                val file = File(it.path?.substringAfter("/"))
                file.delete()
                scan(this, file)
            }
        }
    }
}
