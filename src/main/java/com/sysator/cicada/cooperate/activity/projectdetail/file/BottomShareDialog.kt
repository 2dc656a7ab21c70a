/*
 * Shows a bottom dialog that shares either a file or a project task, reading all its inputs from
 * the arguments bundle that newInstance fills. When IS_FILE is true, the WeChat button sends a
 * webpage message with a file-type thumbnail; otherwise it sends a mini-program card built from
 * the task detail. The link button copies the url and password to the clipboard as plain text.
 * onCreateDialog builds the content, and onStart then sizes the window to a 180dp full-width strip
 * at the bottom.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.R
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WechatShareUtil
import com.sysator.cicada.utils.WindowUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class BottomShareDialog : DialogFragment() {
    /**
     * Dismissal allows state loss, so closing after the host has saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val shareInfo = arguments?.getParcelable<TaskShareInfo>(SHARE_INFO)
        val shareTitle = arguments?.getString(SHARE_TITLE)
        // Missing arguments fall back to the task-share mode.
        val isFile = arguments?.getBoolean(IS_FILE, false) ?: false
        val fileType = arguments?.getString(FILE_TYPE) ?: ""
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_coop_bottom_share, null)
        view.findViewById<View>(R.id.iftClose).singleClick {
            dismiss()
        }
        view.findViewById<View>(R.id.btnShareWx).singleClick {
            // The file branch closes the dialog after sending, while the task branch leaves it
            // open and only shows a toast.
            if (isFile) {
                val api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID", true)
                val intent = Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
                requireActivity().sendBroadcast(intent)
                val web = WXWebpageObject()
                web.webpageUrl = shareInfo?.url ?: ""
                val msg = WXMediaMessage(web)
                msg.title = shareTitle
                // With no password, the description keeps its prefix and ends empty.
                msg.description = "密码:${shareInfo?.password ?: ""}"
                // The thumbnail is the icon FileIconUtils returns for fileType, decoded from
                // resources and turned into bytes by bmpToByteArray.
                val bitmap = BitmapFactory.decodeResource(resources, FileIconUtils.getFileIcon(fileType))
                msg.thumbData = WechatShareUtil.bmpToByteArray(bitmap, true)
                val req = SendMessageToWX.Req()
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)
                dismiss()
            } else {
                // The task detail is read only in this branch; when it is absent, every field
                // below falls back to an empty string.
                val taskDetail = arguments?.getParcelable<ProjectStageTaskInfo>(TASK_DETAIL)
                val api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID", true)
                val intent = Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
                requireActivity().sendBroadcast(intent)
                val mini = WXMiniProgramObject()
                mini.webpageUrl = shareInfo?.url ?: "http://work.example" // 兼容低版本的网页链接
                mini.miniprogramType = 0// 正式版:0，测试版:1，体验版:2
                mini.userName = "YOUR_MINI_PROGRAM_ID"// 小程序原始id
                // Values go in unencoded; for example, taskId 12, projectId 3 and projectName
                // Alpha give ...?taskId=12&projectId=3&projectName=Alpha.
                mini.path = "/pages/project/task-detail/task-detail?taskId=${taskDetail?.taskId ?: ""}&projectId=${taskDetail?.projectId ?: ""}&projectName=${taskDetail?.projectName ?: ""}"
                val msg = WXMediaMessage(mini)
                msg.title = "【${SessionProvider.get().getUserName()}】邀请您对【${taskDetail?.projectName ?: ""}】进行协作"
                // Joined as stage/task; for example, stageName Review and taskName Draft give
                // Review/Draft, and with both missing it is a lone slash.
                msg.description = "${taskDetail?.stageName ?: ""}/${taskDetail?.taskName ?: ""}"
                val thumb = BitmapFactory.decodeResource(resources, R.mipmap.img_share_mini_program_cover)
                msg.thumbData = WechatShareUtil.bmpToByteArray(thumb, true)
                val req = SendMessageToWX.Req()
                // The miniProgram prefix keeps this transaction id distinct from the bare
                // timestamp used by the file branch.
                req.transaction = "miniProgram${System.currentTimeMillis()}"
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)
                ToastUtils.showToast("唤起微信中...")
            }
        }
        view.findViewById<View>(R.id.btnShareLink).singleClick {
            val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // For a file with name a.pdf, url u and password p, this yields a.pdf and a space, a
            // line break, the 链接：u line, an empty line, 密码：p and the browser hint; for a task, the
            // name line and the hint are left out.
            val content = StringBuilder().apply {
                if (isFile) {
                    append(arguments?.getString(FILE_NAME) ?: "")
                    append(" \n")
                }
                append("链接：")
                append(shareInfo?.url ?: "")
                append("\n")
                append("\n密码：")
                append(shareInfo?.password ?: "")
                if (isFile) {
                    append("\n复制链接用浏览器打开")
                }
            }.toString()
            val clip = ClipData.newPlainText("链接", content)
            clipboardManager.setPrimaryClip(clip)
            ToastUtils.showToast("链接已复制到剪切板,有效期7天")
            dismiss()
        }
        // A plain anonymous Dialog with the global dialog style holds the inflated view; sizing is
        // left to onStart.
        return object : Dialog(requireContext(), R.style.Dialog_Global) {}.apply {
            setContentView(view)
        }
    }

    override fun onStart() {
        super.onStart()
        // The attributes are changed in place and then assigned back, since the window only
        // applies layout changes when its attributes are set.
        dialog?.window?.attributes?.apply {
            // 180dp is converted to pixels for the current screen density.
            height = WindowUtils.dip2Px(180f)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            this.gravity = Gravity.BOTTOM
        }?.let {
            dialog?.window?.attributes = it
        }
        dialog?.window?.setBackgroundDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_coop_simple_input_dialog,requireContext().theme))
    }

    companion object {
        private const val SHARE_INFO = "share_info"
        private const val TASK_DETAIL = "task_detail"
        private const val SHARE_TITLE = "share_title"
        private const val FILE_NAME = "file_name"
        private const val IS_FILE = "is_file"
        private const val FILE_TYPE = "fileType"
        /**
         * Every value is put into the bundle, null ones included; isFile defaults to false, which
         * selects the task-share path.
         */
        fun newInstance(shareInfo: TaskShareInfo?, shareTitle: String, fileName: String? = null, isFile: Boolean = false,fileType:String?=null,taskDetail:ProjectStageTaskInfo?=null): BottomShareDialog {
            val args = Bundle()
            args.putParcelable(SHARE_INFO, shareInfo)
            args.putString(SHARE_TITLE, shareTitle)
            args.putString(FILE_NAME,fileName)
            args.putBoolean(IS_FILE,isFile)
            args.putString(FILE_TYPE,fileType)
            args.putParcelable(TASK_DETAIL,taskDetail)
            val fragment = BottomShareDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
