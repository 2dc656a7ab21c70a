/*
 * Provides one screen for creating a new group or editing an existing one, with the mode chosen by
 * the intent that getInstance builds. initView reads that intent, fills the fields and wires the
 * click handlers. The confirm action checks that the name is not empty, then asks the presenter to
 * create or edit the group. The presenter answers through responseCreateGroup or
 * responseEditGroup, and both go through finishActivity, which returns RESULT_OK with a boolean
 * outcome. labelType is shared by the visibility popup, the submit call and the edited bean that
 * is returned.
 */
package com.sysator.cicada.lawcase.group.createoredit

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_group_create.*

class GroupCreateOrEditActivity : PresenterActivity<IGroupCreateOrEditPresenter>(),
    IGroupCreateOrEditView {

    companion object {
        /**
         * Result extra keys a caller reads from the returned intent; each holds the boolean
         * outcome the presenter passed back.
         */
        const val IS_CREATE_GROUP_SUCCESS = "IS_CREATE_GROUP_SUCCESS"
        const val IS_EDIT_GROUP_SUCCESS = "IS_EDIT_GROUP_SUCCESS"
        /**
         * Used both for the bean passed in and for the edited bean returned in edit mode.
         */
        private const val GROUP_BEAN = "GROUP_BEAN"
        private const val CREATE_EDIT = "CREATE_EDIT"

        /**
         * Create mode: only the flag is set to true and no bean is attached.
         */
        fun getInstance(context: Context) = Intent(context, GroupCreateOrEditActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putBoolean(CREATE_EDIT, true)
                })
            }

        /**
         * Edit mode: the flag is false and the existing group travels as a Parcelable.
         */
        fun getInstance(context: Context, groupBean: GroupBean) = Intent(context, GroupCreateOrEditActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putBoolean(CREATE_EDIT, false)
                    putParcelable(GROUP_BEAN, groupBean)
                })
            }
    }

    // Stays true when the intent carries no extras, so a bare launch behaves as create.
    private var isCreateGroup = true
    private var groupBean: GroupBean? = null

    //原分组名称，编辑时用于判断是否有改动
    private var groupName: String? = null
    //原分组描述，编辑时用于判断是否有改动
    private var groupDescription: String? = null

    // Holds 1 or 2, matching the popup positions 0 and 1 plus one; 2 is the default.
    internal var labelType = 2//项目可见

    override fun createPresenter() = GroupCreateOrEditPresenter(this, GroupCreateOrEditModule())

    override fun getContentViewLayoutId() = R.layout.activity_group_create

    override fun initView() {
        // The extras must be read first, because everything below branches on isCreateGroup and
        // groupBean.
        intent.extras?.run { getBundleData(this) }

        iftTitle.text = if (isCreateGroup) "新建" else "编辑"

        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        iftActionRight.setIcon(0, 14, R.string.icon_ensure)

        if (isCreateGroup) {
            txtVisibleRangeValue.text = if (labelType == 1) "律所成员可见" else "项目成员可见"
        } else {
            groupBean?.run {
                // The original values captured here are what onBackPressed compares against to
                // detect unsaved changes.
                groupName = name
                groupDescription = description

                et_name.setText(name)
                et_description.setText(description)

                // A bean with a null labelType falls back to 2.
                this@GroupCreateOrEditActivity.labelType = this.labelType ?: 2
                // Inside run, labelType resolves to the bean's own property, so a null value
                // compares unequal to 1 and shows the same text as the fallback of 2.
                txtVisibleRangeValue.text = if (labelType == 1) "律所成员可见" else "项目成员可见"
            }
        }

        initClickEvent()
    }

    private fun getBundleData(bundle: Bundle) {
        // A missing flag defaults to create mode.
        isCreateGroup = bundle.getBoolean(CREATE_EDIT, true)
        if (bundle.containsKey(GROUP_BEAN))
            groupBean = bundle.getParcelable(GROUP_BEAN)
    }

    private fun initClickEvent() {
        iftActionRight.singleClick {
            // Only emptiness is checked, so a name of spaces is still submitted.
            if (et_name.text.isEmpty()) {
                ToastUtils.showToast("请输入分组名称")
            } else {
                if (isCreateGroup) {
                    presenter.requestCreateGroup(et_name.text.toString(), et_description.text.toString(), labelType)
                } else {
                    // In edit mode with no bean, nothing is sent.
                    groupBean?.run {
                        // A null id is sent as an empty string; both the name and the description
                        // end up as the current field text.
                        presenter.requestEditGroup(
                            id = id ?: "",
                            groupName = if (et_name.text.toString() == name) name else et_name.text.toString(),
                            labelType = this@GroupCreateOrEditActivity.labelType,
                            description = if (et_description.text.toString() == description) description else et_description.text.toString()
                        )
                    }
                }
            }
        }

        iftActionLeft.singleClick {
            onBackPressed()
        }

        layoutVisibleRange.singleClick {
            BottomActionPopupWindow(this).apply {
                setItems(arrayListOf("律所成员可见", "项目成员可见"))
                // Position 0 gives 1 and position 1 gives 2, in the same order as the items listed
                // above.
                setItemCheckedListener { position ->
                    labelType = position + 1
                    txtVisibleRangeValue.text = items[position]
                }
            }.show(window.decorView)
        }
    }

    override fun onBackPressed() {
        if (isCreateGroup) {
            // In create mode, any typed text in either field triggers the confirmation.
            if (et_name.text.isNotEmpty() || et_description.text.isNotEmpty()) {
                TitleAndMessageDialog.newInstance("提示", "是否放弃编辑？", "确定", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            // Only the positive button leaves the screen; any other button just
                            // closes the dialog.
                            DialogInterface.BUTTON_POSITIVE -> {
                                super.onBackPressed()
                                ToastUtils.showToast("已取消新建分组")
                            }
                        }
                    }).show(supportFragmentManager, null)
            } else {
                super.onBackPressed()
                ToastUtils.showToast("已取消新建分组")
            }
        } else {
            // A null original description never equals the field text, even an empty one, so such
            // a group always gets the dialog.
            if (et_name.text.toString() == groupName && et_description.text.toString() == groupDescription) {
                super.onBackPressed()
                ToastUtils.showToast("已取消编辑分组")
            } else {
                TitleAndMessageDialog.newInstance("提示", "是否放弃编辑？", "确定", "取消")
                    .setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                super.onBackPressed()
                                ToastUtils.showToast("已取消编辑分组")
                            }
                        }
                    }).show(supportFragmentManager, null)
            }
        }
    }

    // Rebuilds the bean from the current fields, keeping id and projectIds, so the caller gets the
    // edited group back; with no bean the extra is null.
    override fun responseEditGroup(isEdit: Boolean) {
        finishActivity(IS_EDIT_GROUP_SUCCESS, isEdit,
            groupBean?.run {
                GroupBean(
                    id = id,
                    name = if (et_name.text.toString() == name) name else et_name.text.toString(),
                    description = if (et_description.text.toString() == description) description else et_description.text.toString(),
                    labelType = this@GroupCreateOrEditActivity.labelType,
                    projectIds = this.projectIds
                )
            }
        )
    }

    override fun responseCreateGroup(isCreate: Boolean) {
        finishActivity(IS_CREATE_GROUP_SUCCESS, isCreate)
    }

    // Reuses the launching intent, so its original extras remain; in edit mode, putExtras
    // overwrites GROUP_BEAN with the edited bean.
    private fun finishActivity(key: String, result: Boolean, groupBean: GroupBean? = null) {
        intent.run {
            val bundle = Bundle()
            if (key == IS_EDIT_GROUP_SUCCESS) {
                bundle.putParcelable(GROUP_BEAN, groupBean)
            }
            bundle.putBoolean(key, result)
            putExtras(bundle)
        }
        // RESULT_OK is returned even when the result is false, so callers must read the boolean.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        // After the base handling, an HTTP 400 is reported as a duplicate group name.
        if (t is Http400Exception) {
            ToastUtils.showToast("项目分组名称已存在")
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard on pause so it does not stay open over the next screen.
        hideSoftKeyboard(
            this,
            arrayListOf(et_name, et_description)
        )
    }

    //隐藏软键盘
    private fun hideSoftKeyboard(context: Context, viewList: List<View>?) {
        if (viewList == null) {
            return
        }
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        for (view in viewList) {
            // HIDE_NOT_ALWAYS leaves open a keyboard that the user opened explicitly.
            imm.hideSoftInputFromWindow(
                view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

}
