/*
 * Asks the presenter to toggle the task's telephone notification on each tap.
 */
package com.sysator.cicada.task

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

class TelephoneNotifyClickListener(private val holder: CacheViewHolder,
                                   private val adapter: TaskDetailAdapter     ) : View.OnClickListener{
    override fun onClick(v: View?) {
        adapter.presenter.onChangeTelephoneNotify(
                if (adapter.taskDetailBean.telNotify == 1) {
                    0
                } else {
                    1
                }

        )
    }

}
