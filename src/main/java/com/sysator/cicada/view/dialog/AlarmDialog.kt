/*
 * Builds a centred dialog fragment around a customer-service QR code whose text and button depend
 * on isAppointment. Callers set the listener and mode through setOnClickListener before showing,
 * since onCreateDialog reads both when building the AlertDialog in createDialog. The listener gets
 * BUTTON_POSITIVE from the booking button and BUTTON_NEGATIVE on every dismissal. A long press on
 * the QR image opens a bottom popup whose one item saves the image to the album, and that popup is
 * closed together with the dialog.
 */
package com.sysator.cicada.view.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysator.cicada.R
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.glide.SavePictureToAlbum
import com.sysator.cicada.view.BaseDialogFragment
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import java.util.Objects

class AlarmDialog : BaseDialogFragment() {
    /**
     * Read at creation time and on dismissal; null just means no callbacks.
     */
    private var onClickListener: DialogInterface.OnClickListener? = null

    /**
     * 1. null 默认显示
     * 2. true 已经预约
     * 3. false 未预约
     */
    var isAppointment: Boolean? = null

    companion object {
        fun newInstance(): AlarmDialog {
            return AlarmDialog()
        }
    }

    /**
     * Holds the view inflated by the latest createDialog call.
     */
    var baseView: View? = null

    /**
     * Kept so onDismiss can close a popup still open.
     */
    private var bottomView: BottomActionPopupWindow? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(activity, onClickListener)
    }

    /**
     * Must run before the dialog is created; the default null mode selects the welcome layout.
     */
    fun setOnClickListener(onClickListener: DialogInterface.OnClickListener?, isAppointment: Boolean? = null): AlarmDialog {
        this.onClickListener = onClickListener
        this.isAppointment = isAppointment
        return this
    }

    @SuppressLint("SetTextI18n")
    fun createDialog(context: Context?, onClickListener: DialogInterface.OnClickListener?): AlertDialog {
        val inflater = LayoutInflater.from(context)
        val baseView = inflater.inflate(R.layout.dialog_center_trial_qr_code, null)
        this.baseView = baseView
        if (isAppointment == null) {
            baseView.findViewById<TextView>(R.id.tvScanCode).visibility = VISIBLE
            baseView.findViewById<TextView>(R.id.btnAppointment).visibility = GONE

            // Keeps only the text before the first space of the stored expiration value; a null
            // value is treated as a single space.
            val date = (StoredUserSources.expirationDate() ?: " ").split(" ")[0]
            val content = baseView.findViewById<TextView>(R.id.tvContent)
            val spannable = SpannableStringBuilder(date)
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.color07142E)), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The prefix is inserted at the date span's start, so with EXCLUSIVE_EXCLUSIVE the
            // span shifts right and still covers only the date.
            spannable.insert(0, "欢迎您体验青禾系统\n到期时间为：")
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), spannable.length - date.length, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.append("\n若需要购买正式版\n请联系青禾客服详细咨询")
            // Colours the last six characters of the appended text.
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color07142E)), spannable.length - 6, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.text = spannable
        } else {
            isAppointment?.apply {
                baseView.findViewById<TextView>(R.id.tvScanCode).visibility = GONE
                baseView.findViewById<TextView>(R.id.tvContent).text = "尊敬的用户\n您的试用账号已到期\n若需要继续使用\n请联系青禾客服咨询购买！"
                baseView.findViewById<TextView>(R.id.btnAppointment).apply {
                    visibility = VISIBLE
                    // True shows a greyed, unclickable success label; false shows a selected,
                    // clickable booking button.
                    if (isAppointment as Boolean) {
                        isSelected = false
                        isClickable = false
                        setTextColor(ContextCompat.getColor(context!!, R.color.color75829B))
                        text = getString(R.string.appointment_success)
                    } else {
                        isSelected = true
                        isClickable = true
                        setTextColor(ContextCompat.getColor(context!!, R.color.white))
                        text = getString(R.string.appointment_now)
                        singleClick {
                            // Reports the booking as BUTTON_POSITIVE with the fragment's dialog;
                            // the dialog is not dismissed here.
                            onClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                        }
                    }
                }
            }
        }
        baseView.findViewById<ImageView>(R.id.ivQrcode).setOnLongClickListener {
            openPopupWindow(it)
            // Consumes the long press so no click follows.
            true
        }
        val aleDialog = AlertDialog.Builder(context!!, R.style.Dialog_Global).setView(baseView).create()
        // Applied when shown, when the window exists: outside touches no longer cancel, and width
        // becomes 85% of the display width, e.g. 1080 px gives 918.
        aleDialog.setOnShowListener { dialog ->
            if (dialog is AlertDialog) {
                dialog.setCanceledOnTouchOutside(false)
                val window = dialog.window
                Objects.requireNonNull(window)
                val lp = window?.attributes
                val point = Point()
                window?.windowManager?.defaultDisplay?.getSize(point)
                lp?.width = (point.x * 0.85f).toInt()
                window?.attributes = lp
            }
        }
        baseView.findViewById<IconFontTextView>(R.id.iftClose).run {
            singleClick {
                aleDialog.dismiss()
            }
        }
        return aleDialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Every dismissal, including after a booking click or the close icon, reaches the listener
        // as BUTTON_NEGATIVE before the popup is closed.
        onClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        super.onDismiss(dialog)
        bottomView?.onDismissPop()
    }

    private fun openPopupWindow(anchorView: View) {
        // The item listener receives the tapped index; index 0, the only item, saves the image.
        BottomActionPopupWindow(requireActivity()).apply {
            setItems(arrayListOf(getString(R.string.save_album)))
            setItemCheckedListener {
                when (it) {
                    0 -> {
                        saveQrcode()
                    }
                }
            }
            bottomView = this
            show(anchorView)
        }
    }

    /**
     * 保存客服二维码到相册
     */
    private fun saveQrcode() {
        SavePictureToAlbum().saveLocalUrlToAlbum(requireActivity(), true, "微信客服二维码", null, R.mipmap.service_qr_code)
    }
}
