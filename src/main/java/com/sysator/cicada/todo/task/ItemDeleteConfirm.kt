package com.sysator.cicada.todo.task

import android.content.DialogInterface
import com.sysator.cicada.bean.TodoBean

internal class ItemDeleteConfirm(private val bean: TodoBean, private val label: String,
                                 private val owner: ItemDeleteClick) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A null id or source is sent as an empty string.
            owner.owner.fragment.presenter.delete(bean.id ?: "", bean.source ?: "")
        }
    }
}
