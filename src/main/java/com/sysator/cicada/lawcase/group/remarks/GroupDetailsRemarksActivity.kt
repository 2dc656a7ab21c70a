/*
 * Shows one label's name, description and visibility range, and offers an edit button only when
 * the stored user sources include "UPDATE_LABEL". initView reads the GroupBean from the launching
 * intent and asks the presenter to load details for its id; the result arrives in
 * requestProjectInfo. Every way out (the left icon, the back key and a successful edit) goes
 * through gotoPreActivity, which hands the current groupBean back to the caller with RESULT_OK.
 */
package com.sysator.cicada.lawcase.group.remarks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.lawcase.group.createoredit.GroupCreateOrEditActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_group_details_remarks.*

/**
 * 标签-标签详情
 */
class GroupDetailsRemarksActivity : PresenterActivity<IGroupDetailsRemarksPresenter>(), IGroupDetailsRemarksView {

    private var groupBean: GroupBean? = null
    // Request code for the edit screen; onActivityResult reacts only to results carrying it.
    private val GOTO_EDIT = 0x6E

    companion object {
        const val GROUP_BEAN = "GROUP_BEAN"
        /**
         * Stores the bean under GROUP_BEAN, the same key initView reads and gotoPreActivity writes
         * back.
         */
        fun getInstance(context: Context, groupBean: GroupBean): Intent {
            val intent = Intent(context, GroupDetailsRemarksActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(GROUP_BEAN, groupBean)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_group_details_remarks

    override fun createPresenter(): IGroupDetailsRemarksPresenter = GroupDetailsRemarksPresenter(this, GroupDetailsRemarksModule())

    override fun initView() {
        iftActionLeft.setIcon(0, 16, R.string.icon_left_allow)
        iftActionLeft.singleClick { gotoPreActivity() }
        iftActionRight.visibility = View.GONE
        intent.extras?.let { bundle ->
            groupBean = bundle.getParcelable(GROUP_BEAN)
        }
        tv_edit.visibility = if (StoredUserSources.hasUserSources("UPDATE_LABEL")) View.VISIBLE else View.GONE
        tv_edit.singleClick {
            groupBean?.let {
                val editIntent = GroupCreateOrEditActivity.getInstance(this, it)
                startActivityForResult(editIntent, GOTO_EDIT)
            }
        }
        // Details load only when both the bean and its id are present; otherwise the text views
        // keep their layout contents.
        groupBean?.let { bean ->
            bean.id?.let { id ->
                presenter.responseProjectInfo(id)
            }
        }
    }

    override fun requestProjectInfo(projectBean: GroupBean) {
        tv_group_name.text = projectBean.name
        tv_context.text = projectBean.description
        // A null labelType or a labelType of 1 shows law-firm-member visibility, and any other
        // value shows project-member visibility; for example, labelType 2 gives "项目成员可见".
        txtVisibleRangeValue.text = if (projectBean.labelType != null) {
            if (projectBean.labelType != null && projectBean.labelType == 1) {
                "律所成员可见"
            } else "项目成员可见"
        } else {
            "律所成员可见"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GOTO_EDIT && resultCode == Activity.RESULT_OK) {
            // If the returned intent has extras, groupBean is replaced by its GROUP_BEAN entry,
            // which becomes null when that key is absent.
            data?.let { bundle ->
                bundle.extras?.apply {
                    groupBean = this.getParcelable(GROUP_BEAN)
                }
            }
            // After a successful edit the screen closes rather than reloading, passing the edited
            // bean on to its caller.
            gotoPreActivity()
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed so the caller still receives RESULT_OK and the bean, as with
        // the left icon.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            gotoPreActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Reuses the launching intent as the result, overwriting GROUP_BEAN with the current bean, so
    // the caller sees the edited bean when an edit came back.
    private fun gotoPreActivity() {
        val bBundle = Bundle()
        bBundle.putParcelable(GROUP_BEAN, groupBean)
        intent.putExtras(bBundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
