package com.sysator.cicada.task.comment

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.graphics.Rect
import android.os.IBinder
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.utils.WindowUtils
import kotlinx.android.synthetic.main.activity_comment_publish.*

/**
 * Keeps the activity's binder; every upload status puts the file into the attachment list
 * (added on its first status, replaced after) and rechecks the publish button.
 */
internal class CommentPublishConnection(private val activity: CommentPublishActivity) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        activity.binder = service as OptionsUploadService.OptionsBinder
        activity.binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
            override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                val index = activity.adapter.indexOf(jobInfo)
                if (index >= 0) activity.adapter[index] = jobInfo
                else if (status == OptionsUploadService.STATUS_IDLE) activity.adapter.add(jobInfo)
                activity.checkUploadPrepared()
            }
        })
        activity.recyclerView.adapter = activity.adapter
        activity.checkUploadPrepared()
    }

    override fun onServiceDisconnected(name: ComponentName) {}
}

/** The publish button: disabled until the presenter answers, then publishes. */
internal class SendClickListener(private val view: View, private val activity: CommentPublishActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        view.isEnabled = false
        activity.onPublishButtonClicked()
    }
}

/** A tap on the comment field opens the keyboard. */
internal object CommentEditClick : (View) -> Unit {
    override fun invoke(it: View) {
        it.openInputMethod(true)
    }
}

/** The attachment list under the comment, one file a row, scrolled with the page. */
internal class CommentLayoutManager(context: Context, activity: CommentPublishActivity) : LinearLayoutManager(context) {
    override fun canScrollVertically() = false
}

/** 8dp between attachment rows. */
internal class CommentItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = WindowUtils.dip2Px(8f)
    }
}
