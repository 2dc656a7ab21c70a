/*
 * Click listener that asks the wrapped fragment to show its upload dialog.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View

private class ShowUploadDialogClick(
    val owner: ProjectFileFragmentStatusWrapper
) : (View) -> Unit {

    override fun invoke(it: View) {
        owner.fragment.showUploadDialog()
    }
}
