/*
 * Shows the QR code of an uploaded case resource and lets the user save it to the photo album from
 * a long-press menu. startNewIntent puts a type and a CaseResourceTransportBean into the launching
 * Intent, and the lazy fields read them back on first access. initView sets up the header icons
 * and loads the bean's qrCode through Glide. A long click on clQrClick opens a bottom popup whose
 * single item saves that same qrCode through SavePictureToAlbum.
 */
package com.sysator.cicada.tools.transport_resource.qrcode_result

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.CaseResourceTransportBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.glide.SavePictureToAlbum
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class CaseResourceResultQrcodeActivity : BaseActivity() {

    private val type: Int by lazy {
        intent.getIntExtra(TYPE, 0)
    }

    /**
     * Read from the extra that startNewIntent writes, on first access only; it is null if the
     * activity was started without that extra.
     */
    private val introducerBean: CaseResourceTransportBean? by lazy {
        intent.getParcelableExtra<CaseResourceTransportBean>(INTRODUCER_BEAN)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_qrcode_result
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0,14,R.string.icon_left_allow)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick {
            onBackPressed()
        }
        findViewById<IconFontTextView>(R.id.iftTitle).run {
            text = getString(R.string.upload_success)
        }
        findViewById<IconFontTextView>(R.id.iftGreenRight).setIcon(0,38,R.string.icon_right)
        findViewById<IconFontTextView>(R.id.iftGreenRight).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorRight
            )
        )
        // A missing bean or qrCode becomes an empty string rather than null. The placeholder
        // drawable shows while loading and the error drawable shows if the load fails.
        findViewById<ImageView>(R.id.ivQrcode).run {
            Glide.with(this@CaseResourceResultQrcodeActivity)
                .load(introducerBean?.qrCode?:"")
                .apply(RequestOptions()
                    .placeholder(R.drawable.icon_file_image_loading)
                    .error(R.drawable.icon_place_holder_error))
                .into(this)
        }
        findViewById<ConstraintLayout>(R.id.clQrClick).setOnLongClickListener {
            openPopupWindow()
            // Returning true tells Android the long press was consumed, so no normal click follows
            // it.
            true
        }
    }

    private fun openPopupWindow() {

        val popupWindow = BottomActionPopupWindow(this)
        popupWindow.setItems(arrayListOf(getString(R.string.save_album)))
        popupWindow.setItemCheckedListener {
            // The popup has only one item, the save entry at index 0, so any other index is
            // ignored.
            if (it == 0)  saveQrcode()
        }

        popupWindow.show(window.decorView)
    }

    private fun saveQrcode() {

        // Saves from the same qrCode value that was loaded into the ImageView. The bean is forced
        // non-null here.
        SavePictureToAlbum().saveLocalUrlToAlbum(this,false,"微信二维码图片",introducerBean!!.qrCode)

    }

    companion object {
        private const val INTRODUCER_BEAN = "0x002"
        private const val TYPE = "0x001"
        fun startNewIntent(context: Context,type:Int,caseRBean:CaseResourceTransportBean) {
            context.startActivity(
                Intent(context, CaseResourceResultQrcodeActivity::class.java)
                    .putExtra(TYPE, type)
                    .putExtra(INTRODUCER_BEAN, caseRBean)
            )
        }
    }
}
