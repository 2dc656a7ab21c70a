package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.app.Activity
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture

/** Project pictures open in the shared image preview, starting at index. */
object PreviewImageActivity {
    fun open(activity: Activity, files: ArrayList<ProjectFileBean>, index: Int) = activity.startActivity(
        ImagePreviewActivity.open(activity, ArrayList(files.map { Picture(null, it.fileId, it.imageUrl, it.name) }), index)
    )
}

/** Office files open their preview url in the app's web view. */
object FileOfficePlayActivity {
    fun open(activity: Activity, name: String, url: String) = activity.startActivity(WebViewActivity.open(activity, name, url))
}

/** The tapped audio file plays from its url in the app's web view. */
object AudioActivity {
    fun open(activity: Activity, files: ArrayList<ProjectFileBean>, index: Int) {
        val file = files.getOrNull(index) ?: return
        activity.startActivity(WebViewActivity.open(activity, file.name ?: "", file.previewUrl ?: file.imageUrl))
    }
}
