/*
 * Sends a rename request for a folder or a file, choosing both the type code and the id from the
 * bean.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.cooperate.entity.ProjectFileBean

internal class RenameFolderCallback(
    private val bean: ProjectFileBean,
    private val fragment: ProjectFileFragment
) : (String) -> Unit {

    override fun invoke(realName: String) {
        // 文件夹
        val parentId = if (bean.isFolder == true) {
            2
        } else {
            val isExtOcr = bean.extension?.endsWith("ocr", true) ?: false
            if (isExtOcr) {
                3
            } else {
                1
            }
        }
        // Folders pass folderId and files pass fileId.
        fragment.presenter.renameFolder(
            fragment.projectId,
            realName,
            parentId,
            if (bean.isFolder == true) bean.folderId else bean.fileId
        )
    }
}
