package com.sysator.cicada.tools.approval.finance

/** Holds the screen that the attachment choices of the pass dialogs upload into. */
class AutoNumberResponse(val activity: FinanceApprovalContentActivity)

/** Upload menu of the auto-number pass dialog: 0 local file, 1 camera. */
internal class AutoNumberItemCheckedListener(private val click: AutoNumberAttachmentClick) : (Int) -> Unit {
    override fun invoke(position: Int) = PermissionChoice(AutoNumberResponse(click.activity))(position)
}

/** Upload menu of the confirm dialog: 0 local file, 1 camera. */
class UploadItemChecked(private val click: FileKeyClick) : (Int) -> Unit {
    override fun invoke(position: Int) = PermissionChoice(AutoNumberResponse(click.outer.activity))(position)
}
