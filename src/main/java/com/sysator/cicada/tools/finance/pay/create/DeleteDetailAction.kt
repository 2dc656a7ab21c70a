package com.sysator.cicada.tools.finance.pay.create

import android.content.DialogInterface
import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.view.TitleAndMessageDialog
import java.text.DecimalFormat

class DeleteDetailAction(private val adapter: PayEditAdapter, private val position: Int, private val groupPosition: Int, private val holder: CacheViewHolder, private val decimalFormat: DecimalFormat) : (View) -> Unit {

    override fun invoke(it: View) {
        if (adapter.activity is BaseActivity) {
            // The dialog is shown only when the adapter's activity is a BaseActivity, because its
            // supportFragmentManager is needed. The message numbers details from one, so position
            // 0 appears as 1.
            TitleAndMessageDialog.newInstance("提示", "确认删除支出明细(${position+1})?", "确定", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // isTypeListError, isAmountError and payDetailList share the same
                            // index, so all three drop the entry at position to stay aligned.
                            adapter.isTypeListError.removeAt(position)
                            adapter.isAmountError.removeAt(position)
                            adapter.payBean.payDetailList.removeAt(position)
                            // After child position of group 1 is removed, its first child and
                            // header 0 are redrawn.
                            adapter.removeChild(1, position)
                            adapter.changeChild(1, 0)
                            try {
                                adapter.changeHeader(0)
                            } catch (e: Exception) {
                            }
                        }
                    })
                    .show((adapter.activity as BaseActivity).supportFragmentManager, null)
        }
    }
}
